/*
 * Lets a user set a new password for the mail address passed in, using the code the server mailed
 * there. Input is checked in a fixed order, and the first failing check shows its own toast and
 * stops. After that, the address, the code and the doubly MD5-hashed password are posted to the
 * reset endpoint. When the server answers with code 200, a PasswordChangedEvent is posted, but
 * only if the reset account is the one signed in. The screen then closes.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.HashMap;
import java.util.Map;

import dialog.LoadingDialog;
import dialog.WaitDialog;

import event.PasswordChangedEvent;

import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.EventBus;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

/**
 * Second step of a forgotten password: the server has mailed a code to the account's address
 * (the callers asked for it); here the user types that code and a new password, which the server
 * sets. The password is sent hashed the same way as on the change password screen.
 */
public class ForgetPwdActivity extends DdpActivity {

    /** Sets a new password for an account given the code from the reset mail. */
    private static final String RESET_PASSWORD_PATH = "api/user/password/reset";

    /**
     * Set in initData from the "EMAIL" extra; it may be null when the extra is missing, which
     * resetPassword rejects.
     */
    private String email;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    /** @param email the account (its mail address) the reset mail was sent to */
    public static void start(Activity activity, String email) {
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        // The key must match the one initData reads.
        intent.putExtra("EMAIL", email);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_forget_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        codeEdit = findViewById(R.id.et_code);
        newPwdEdit = findViewById(R.id.et_new_pwd);
        confirmPwdEdit = findViewById(R.id.et_confirm_pwd);
        bindShowPassword((CheckBox) findViewById(R.id.check_new_password), newPwdEdit);
        bindShowPassword((CheckBox) findViewById(R.id.check_confirm_new_password), confirmPwdEdit);

        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is trimmed; the passwords are taken as typed, so leading or
                // trailing spaces count as part of the password.
                resetPassword(codeEdit.getText().toString().trim(), newPwdEdit.getText().toString(),
                        confirmPwdEdit.getText().toString());
            }
        });
    }

    @Override
    protected void initData() {
        // The address is also shown read-only, so the user can see which account the code belongs
        // to.
        email = getIntent().getStringExtra("EMAIL");
        ((TextView) findViewById(R.id.tv_email)).setText(email);
    }

    /** The check box shows or hides the text of the password field. */
    private static void bindShowPassword(CheckBox checkBox, final EditText edit) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the plain text, and unchecked masks it again.
                edit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // After the switch, the cursor goes back to the end of the text.
                edit.setSelection(edit.getText().length());
            }
        });
    }

    /** Checks the input as the change password screen does, then asks the server to reset. */
    private void resetPassword(String code, String newPwd, String confirmPwd) {
        // The checks run in this order, so only the first problem found is reported.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.warning_please_input_email));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.hint_input_code));
            return;
        }
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_old_new_password_error));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_new_confirm_password_error));
            return;
        }
        // The length counts characters of the untrimmed text and must be between 6 and 50
        // inclusive. For example, "abc12" (5) is rejected, while "abc123" (6) passes.
        if (newPwd.length() < 6) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_password_length_limit_small));
            return;
        }
        if (newPwd.length() > 50) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_password_length_limit_greater));
            return;
        }

        WaitDialog.show(this, R.string.loading_put);
        Map<String, String> params = new HashMap<>();
        params.put("username", email);
        params.put("code", code);
        // The raw password is hashed to 32-character MD5 hex, and that hex string is hashed again;
        // only this second hash is sent.
        params.put("newPassword", MD5.md5To32(MD5.md5To32(newPwd)));
        new HttpUtil().doPost(UrlBuilder.build(RESET_PASSWORD_PATH), params, new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismissLoading();
                BaseEntity entity = GsonUtil.gsonToBean(response, BaseEntity.class);
                if (entity == null) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.server_error));
                    return;
                }
                // The server's message is shown whether or not the reset worked.
                if (!TextUtils.isEmpty(entity.getMessage())) {
                    ToastUtil.show(MApplication.getInstance(), entity.getMessage());
                }
                if (entity.getCode() == 200) {
                    // The signed-in account's password changed: same event as a change by hand.
                    if (UserManager.isLoggedIn() && email.equals(UserManager.getUsername())) {
                        EventBus.getDefault().post(new PasswordChangedEvent());
                    }
                    // Only code 200 closes the screen; any other code leaves the fields filled for
                    // another try.
                    finish();
                }
            }

            @Override
            public void onFailed(String msg) {
                // Network failure: the dialog is dismissed and HttpUtil's message is shown, and
                // the screen stays.
                LoadingDialog.dismissLoading();
                ToastUtil.show(MApplication.getInstance(), msg);
            }
        });
    }
}
