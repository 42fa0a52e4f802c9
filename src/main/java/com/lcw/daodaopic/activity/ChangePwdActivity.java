/*
 * Lets the logged-in user change the password or start a password reset. Each of the three
 * password fields has a checkbox that switches it between plain and masked text. The complete
 * button passes the field contents to changePassword, which checks them locally, asks for
 * confirmation and then posts the username with hashed old and new passwords to
 * URL_CHANGE_PASSWORD. On code 200 the screen closes and a PasswordChangedEvent goes out on the
 * default EventBus. The forgot-password link posts the username to FORGET_PASSWORD_URL and, on
 * code 200, offers to open ForgetPwdActivity. Both requests show WaitDialog while pending and
 * close it with LoadingDialog.dismissLoading.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;
import dialog.WaitDialog;

import listener.OnDialogButtonListener;

import java.util.HashMap;
import java.util.Map;

import event.PasswordChangedEvent;

import helper.UserManager;

import util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

public class ChangePwdActivity extends DdpActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private CheckBox oldPwdCheck;
    private CheckBox newPwdCheck;
    private CheckBox confirmPwdCheck;

    @Override
    protected int bindLayout() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dialog_title_change_pwd);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        oldPwdEdit = findViewById(R.id.et_old_pwd);
        newPwdEdit = findViewById(R.id.et_new_pwd);
        confirmPwdEdit = findViewById(R.id.et_confirm_pwd);
        oldPwdCheck = findViewById(R.id.check_old_password);
        newPwdCheck = findViewById(R.id.check_new_password);
        confirmPwdCheck = findViewById(R.id.check_confirm_new_password);
        // Checked shows the text in plain form and unchecked masks it. Changing the transformation
        // resets the cursor, so setSelection moves it back to the end of the text.
        oldPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPwdEdit.setSelection(oldPwdEdit.getText().length());
            }
        });

        // The same toggle as for the old password, applied to the new-password field.
        newPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdEdit.setSelection(newPwdEdit.getText().length());
            }
        });

        // The same toggle again, for the confirmation field.
        confirmPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
            }
        });

        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username comes from UserManager.getUser(), so this flow expects a logged-in
                // user.
                WaitDialog.show(ChangePwdActivity.this, R.string.loading_put);
                HttpUtil httpUtil = new HttpUtil();
                Map<String, String> params = new HashMap<>();
                params.put("username", UserManager.getUser().getUsername());
                httpUtil.doPost(ApiUrls.FORGET_PASSWORD_URL, params, new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingDialog.dismissLoading();
                        BaseEntity baseEntity = GsonUtil.gsonToBean(response, BaseEntity.class);
                        // Only code 200 opens the follow-up dialog; it cannot be cancelled by
                        // tapping outside.
                        if (baseEntity.getCode() == 200) {
                            AlertDialogBuilder.show(ChangePwdActivity.this, getString(R.string.text_forget_password), getString(R.string.text_forget_password_hint))
                                    .setOkButton(R.string.txt_login)
                                    .setCancelButton(R.string.cancel)
                                    .setCancelable(false)
                                    .setOnOkButtonClickListener(new OnDialogButtonListener() {
                                        @Override
                                        public boolean onClick(BaseDialog dialog, View v) {
                                            // Hands the username to ForgetPwdActivity and closes
                                            // this screen, so going back does not return here.
                                            ForgetPwdActivity.start(ChangePwdActivity.this, UserManager.getUser().getUsername());
                                            finish();
                                            return false;
                                        }
                                    });
                        }

                        // The server message is shown as a toast for every code, including 200,
                        // where it appears alongside the dialog.
                        ToastUtil.show(MApplication.getInstance(), baseEntity.getMessage());
                    }

                    @Override
                    public void onFailed(String msg) {
                        LoadingDialog.dismissLoading();
                        ToastUtil.show(MApplication.getInstance(), msg);
                    }
                });
            }
        });

        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads all three fields at the moment of the press; checking is left to
                // changePassword.
                changePassword(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString(), confirmPwdEdit.getText().toString());
            }
        });
    }

    /**
     * Starts this screen from the given activity with no extras; the username is always read from
     * UserManager.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChangePwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {


    }

    /**
     * 修改密码
     */
    private void changePassword(String oldPwd, String newPwd, String confirmPwd) {

        // Checks run in this order and stop at the first failure: any field empty, new and confirm
        // not equal, new shorter than 6, new longer than 50. For example, "abc12" typed twice
        // passes the first two checks but fails the length check, because 5 < 6.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_old_new_password_error));
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_new_confirm_password_error));
            return;
        }

        // length() counts UTF-16 chars, so the bounds 6 and 50 are in chars, not bytes; the old
        // password has no length check.
        if (newPwd.length() < 6) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_password_length_limit_small));
            return;
        }

        if (newPwd.length() > 50) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_password_length_limit_greater));
            return;
        }

        // Nothing is sent until the user confirms; the confirm dialog is closed before the wait
        // dialog appears.
        AlertDialogBuilder.show(this, getString(R.string.text_change_password), getString(R.string.text_confirm_change_password), getString(R.string.text_confirm), getString(R.string.text_cancel)).setOnOkButtonClickListener(new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog dialog, View v) {
                dialog.dismiss();
                WaitDialog.show(ChangePwdActivity.this, R.string.loading_put);
                Map<String, String> params = new HashMap<>();
                params.put("username", UserManager.getUser().getUsername());
                //MD5
                params.put("oldPassword", MD5.md5To32(MD5.md5To32((oldPwd))));
                params.put("newPassword", MD5.md5To32(MD5.md5To32((newPwd))));
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.doPost(ApiUrls.URL_CHANGE_PASSWORD, params, new StringCallBack() {

                    @Override
                    public void onSuccess(String response) {
                        // A response that parses to null skips the result handling, but the
                        // loading dialog is still closed below.
                        BaseEntity baseEntity = GsonUtil.gsonToBean(response, BaseEntity.class);
                        if (baseEntity != null) {
                            if (baseEntity.getCode() == 200) {
                                // finish() only schedules the close, so the event post, the toast
                                // and the dismiss below still run.
                                finish();
                                EventBus.getDefault().post(new PasswordChangedEvent());
                            }
                            // Shown for any parsed response, success or not, using the server's
                            // message.
                            ToastUtil.show(MApplication.getInstance(), baseEntity.getMessage());
                        }

                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Network or server failure closes the loading dialog and shows the
                        // callback's message; the screen stays open so the user can retry.
                        LoadingDialog.dismissLoading();
                        ToastUtil.show(MApplication.getInstance(), msg);
                    }
                });

                return false;
            }
        });
    }
}
