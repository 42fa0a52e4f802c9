/*
 * OK button of the login-conflict dialog: it resends the first request's parameters through the
 * same HttpUtil to the confirm URL, and LoginResponseHandler handles the answer.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import com.lcw.daodaopic.ApiUrls;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

class LoginRetryListener implements OnDialogButtonListener {

    final LoginCallback callback;

    LoginRetryListener(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View v) {
        // 点击确定的话重发登录请求
        callback.httpUtil.doPost(ApiUrls.LOGIN_CONFIRM_URL, callback.params, new LoginResponseHandler(this));
        return false;
    }
}
