/*
 * Handles the first login reply. The raw JSON is read as a BaseEntity to get the code, and read
 * again as a LoginEntity only for code 200. The user name and entity are then saved through
 * UserManager, a LoginSuccessEvent is posted and the screen closes. Code 300 asks the user to
 * confirm a login conflict, and its OK button uses LoginRetryListener. Any other code toasts the
 * server message.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.LoginEntity;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;

import java.util.Map;

import event.LoginSuccessEvent;

import helper.UserManager;

import org.greenrobot.eventbus.EventBus;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

class LoginCallback implements StringCallBack {

    final LoginActivity activity;
    final String email;
    final HttpUtil httpUtil;
    /**
     * This is the map sent in the first request, so the confirm call carries the same hashed
     * password, timestamp and optional deviceId.
     */
    final Map params;

    LoginCallback(LoginActivity activity, String email, HttpUtil httpUtil, Map params) {
        this.activity = activity;
        this.email = email;
        this.httpUtil = httpUtil;
        this.params = params;
    }

    @Override
    public void onFailed(String errorMsg) {
        LoadingDialog.dismissLoading();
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
                        activity.finish();
                    }
                    break;
                case 300:
                    // The message is filled with the email that was tried. OK hands this callback
                    // to LoginRetryListener, which needs its httpUtil, params and activity.
                    AlertDialogBuilder.show(activity,
                            activity.getString(R.string.confirm_please),
                            String.format(activity.getString(R.string.conflict_login_warning), email),
                            activity.getString(R.string.confirm_please),
                            activity.getString(R.string.retry))
                            .setOnOkButtonClickListener(new LoginRetryListener(this));
                    break;
                default:
                    ToastUtil.showLong(MApplication.getInstance(), baseEntity.getMessage());
                    break;
            }
        }
        // Runs after every successful HTTP reply, whatever the code, including when baseEntity is
        // null.
        LoadingDialog.dismissLoading();
    }
}
