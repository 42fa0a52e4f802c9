/*
 * Handles the reply to the confirm-login request sent from the conflict dialog. Code 200 repeats
 * LoginCallback's success steps: save the user name and login entity, post LoginSuccessEvent, and
 * finish the login screen. Code 500 toasts the server message. Other codes and a null baseEntity
 * give no feedback.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.entity.LoginEntity;

import event.LoginSuccessEvent;

import helper.UserManager;

import org.greenrobot.eventbus.EventBus;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;

class LoginResponseHandler implements StringCallBack {

    final LoginRetryListener listener;

    LoginResponseHandler(LoginRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailed(String errorMsg) {
        ToastUtil.showLong(MApplication.getInstance(), errorMsg);
    }

    @Override
    public void onSuccess(String response) {
        BaseEntity baseEntity = GsonUtil.gsonToBean(response, BaseEntity.class);
        if (baseEntity != null) {
            switch (baseEntity.getCode()) {
                case 200:
                    LoginEntity entity = GsonUtil.gsonToBean(response, LoginEntity.class);
                    if (entity != null) {
                        ToastUtil.showLong(MApplication.getInstance(), entity.getMessage());
                        UserManager.saveUsername(entity.getData().getUsername());
                        UserManager.saveLoginEntity(entity);
                        // 发送登录成功信息
                        EventBus.getDefault().post(new LoginSuccessEvent());
                        // The activity is reached through the retry listener and the original
                        // LoginCallback, so both keep their references.
                        listener.callback.activity.finish();
                    }
                    break;
                case 500:
                    ToastUtil.showLong(MApplication.getInstance(), baseEntity.getMessage());
                    break;
            }
        }
    }
}
