/*
 * Handles the reply to a password-reset request and closes the loading dialog on either outcome; a
 * failure only toasts the error text. On success the JSON reply is read as a BaseEntity, and code
 * 200 opens a dialog the user cannot cancel. Its OK button gets ForgetPwdDialogListener, which
 * reads the count limit and email held in this callback.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.CountLimit;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;

class ForgetPwdCallback implements StringCallBack {

    /**
     * These values come from requestPasswordReset and are read only after the server accepts the
     * request, so they carry the request's state forward.
     */
    final LoginActivity activity;
    final CountLimit countLimit;
    final String email;

    ForgetPwdCallback(LoginActivity activity, CountLimit countLimit, String email) {
        this.activity = activity;
        this.countLimit = countLimit;
        this.email = email;
    }

    @Override
    public void onFailed(String errorMsg) {
        LoadingDialog.dismissLoading();
        ToastUtil.show(MApplication.getInstance(), errorMsg);
    }

    @Override
    public void onSuccess(String response) {
        LoadingDialog.dismissLoading();
        BaseEntity entity = GsonUtil.gsonToBean(response, BaseEntity.class);
        if (entity.getCode() == 200) {
            AlertDialogBuilder.show(activity,
                    activity.getString(R.string.hint),
                    activity.getString(R.string.check_email))
                    .setOkButton(R.string.ok)
                    .setCancelButton(R.string.cancel)
                    .setCancelable(false)
                    .setOnOkButtonClickListener(new ForgetPwdDialogListener(this));
        }
        // The server message is toasted for every parsed reply, including code 200, where it shows
        // alongside the dialog.
        ToastUtil.show(MApplication.getInstance(), entity.getMessage());
    }
}
