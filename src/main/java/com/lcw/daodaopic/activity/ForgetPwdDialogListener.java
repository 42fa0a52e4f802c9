/*
 * Runs when the user accepts the check-email dialog: it stores the day's reset count, then opens
 * ForgetPwdActivity with the entered email.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import com.lcw.daodaopic.MApplication;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

class ForgetPwdDialogListener implements OnDialogButtonListener {

    final ForgetPwdCallback callback;

    ForgetPwdDialogListener(ForgetPwdCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View v) {
        // The count is written only here, so a reset the user never confirms in this dialog leaves
        // the stored allowance unchanged.
        SPUtil.put(MApplication.getInstance(), "forget_pwd_count_limit", GsonUtil.beanToGson(callback.countLimit));
        ForgetPwdActivity.start(callback.activity, callback.email);
        return false;
    }
}
