/*
 * Links an account to the openId handed over by start(), after local checks on the email and
 * password, by posting the email, a double MD5 of the password, the openId and a timestamp in
 * seconds to the bind endpoint. initView wires the toolbar, pre-fills the email from the saved
 * username, toggles password visibility, and sends the forgot-password and bind clicks to
 * requestPasswordReset and bindAccount. A successful bind stores the returned login data through
 * UserManager, posts LoginSuccessEvent and closes the screen. Password reset mails are limited per
 * day by a CountLimit record kept as JSON through SPUtil.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.CountLimit;
import com.lcw.daodaopic.entity.LoginEntity;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import event.LoginSuccessEvent;

import helper.UserManager;

import org.greenrobot.eventbus.EventBus;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;
import top.tordedor.foundation.utils.SPUtil;

public class BindActivity extends DdpActivity {
    private EditText emailInput;
    private EditText passwordInput;
    private CheckBox showPasswordCheckBox;
    /**
     * Filled from the OPEN_ID extra in initData; the bind button does nothing while it is null or
     * empty, and it is sent as openId with the bind request.
     */
    private String openId;

    @Override
    protected int bindLayout() {
        return R.layout.activity_ddp_bind;
    }

    @Override
    protected void initData() {
        openId = getIntent().getStringExtra("OPEN_ID");
    }

    /**
     * The pattern has no anchors and find() is used, so this returns true as soon as any part of
     * the input matches: word characters or the listed symbols, optionally dot-separated, then @,
     * then one or more labels each followed by a dot, then a final label.
     */
    private boolean isValidEmail(String email) {
        String pattern1 = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        Pattern pattern = Pattern.compile(pattern1);
        Matcher matcher = pattern.matcher(email);
        if (matcher.find()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Checks the email the same way as bindAccount, then uses the stored CountLimit to decide
     * whether another reset mail may be requested today.
     */
    private void requestPasswordReset() {
        String email = emailInput.getText().toString();// 获取输入框的邮箱地址
        final String CACHE_KEY_FORGET_PWD_COUNT = "forget_pwd_count_limit";
        if (TextUtils.isEmpty(email)) {
            // 邮箱为空
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.register_no_email));
            return;
        }
        if (!isValidEmail(email)) {
            // 邮箱不合法
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.register_invalid_email));
            return;
        }
        // 发起忘记密码请求
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The "" default means a missing record comes back empty and falls into the first-use
        // branch below.
        String countLimitString = (String) SPUtil.get(MApplication.getInstance(),CACHE_KEY_FORGET_PWD_COUNT,"");
        final CountLimit limit;
        // No record yet: start today's allowance at 2 without decrementing, so the first request
        // always passes the count check.
        if (TextUtils.isEmpty(countLimitString)) {
            limit = new CountLimit();
            limit.date = today;
            limit.count = 2;
        } else {
            // Same day decrements the stored count; a new day resets it to 2. Example: a stored
            // {today, 1} becomes 0 and is still sent, while a stored {today, 0} becomes -1 and
            // gets the limit toast.
            limit = GsonUtil.gsonToBean(countLimitString, CountLimit.class);
            if (today.equals(limit.date)) {
                limit.count--;
            } else {
                limit.date = today;
                limit.count = 2;
            }
        }if (limit.count >= 0) {
            LoadingDialog2.show(this, R.string.forgetlogin_send_mail);
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("username", email);

            String url = ApiUrls.FORGET_PASSWORD_URL;
            httpUtil.doPost(url, params, new StringCallBack() {
                @Override
                public void onSuccess(String s) {
                    LoadingDialog.dismissLoading();
                    BaseEntity entity = GsonUtil.gsonToBean(s, BaseEntity.class);
                    // Only code 200 opens the sent-mail dialog; the server message is toasted for
                    // every code on the next step.
                    if (entity.getCode() == 200) {
                        AlertDialogBuilder.show(BindActivity.this, getString(R.string.attention), getString(R.string.register_reset_email_sent_popup_msg))
                                .setOkButton(R.string.register_reset_email_sent_popup_ok)
                                .setCancelButton(R.string.ok)
                                .setCancelable(false)
                                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        // The decremented record is written only here, when OK is
                                        // pressed on the dialog; if the user picks the other
                                        // button or the request fails, the stored count stays as
                                        // it was.
                                        SPUtil.put(MApplication.getInstance(), CACHE_KEY_FORGET_PWD_COUNT, GsonUtil.beanToGson(limit));
                                        ForgetPwdActivity.start(BindActivity.this, email);
                                        return false;
                                    }
                                });
                    }
                    ToastUtil.show(MApplication.getInstance(), entity.getMessage());
                }

                @Override
                public void onFailed(String error) {
                    LoadingDialog.dismissLoading();
                    ToastUtil.show(MApplication.getInstance(), error);
                }
            });
        } else {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.forgetlogin_mail_limit));
        }
    }
    /**
     * Launches this screen with the openId it will bind; initData reads it back from the same
     * OPEN_ID key.
     */
    public static void start(Activity activity,String openId){
        Intent intent = new Intent(activity,BindActivity.class);
        intent.putExtra("OPEN_ID",openId);
        activity.startActivity(intent);
    }
    /**
     * Checks run in order: both fields non-empty, email format, then password length from 6 to 50
     * characters; the first failure toasts its message and stops without a request.
     */
    private void bindAccount(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.register_no_username_or_password));
            return;
        }

        // 验证邮箱格式
        if (!isValidEmail(email)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.register_invalid_email));
            return;
        }
        // 检查密码长度
        if (password.length() < 6) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.register_password_too_short));
            return;
        }
        // 检查密码长度
        if (password.length() > 50) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.register_password_too_long));
            return;
        }
        // 加密密码
        Map<String, String> params = new HashMap<>();
        params.put("username", email);  // 这里将传入的第一个参数作为用户名
        // The plain password is never sent: MD5 is applied to it, then again to that result.
        params.put("password",MD5.md5To32(MD5.md5To32(password)));
        params.put("openId",openId);
        // Unix time in whole seconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        new HttpUtil().doPost(ApiUrls.BIND_URL, params, new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                BaseEntity entity = GsonUtil.gsonToBean(s, BaseEntity.class);
                if (entity != null){
                    // 200 parses the same body again as LoginEntity, saves the username and login
                    // data, notifies listeners and closes; 500 toasts the server message; any
                    // other code, or a body that does not parse, does nothing visible.
                    switch (entity.getCode()){
                        case 200:
                            LoginEntity loginResponse = GsonUtil.gsonToBean(s, LoginEntity.class);
                            if (null != loginResponse) {
                                ToastUtil.show(MApplication.getInstance(), loginResponse.getMessage());
                                UserManager.saveUsername(loginResponse.getData().getUsername());
                                UserManager.saveLoginEntity(loginResponse);
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                finish();
                            }
                            break;
                        case 500:
                            ToastUtil.show(MApplication.getInstance(), entity.getMessage());
                            break;
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.show(MApplication.getInstance(), error);
            }
        });
    }

    @Override
    protected void initView() {
        // 初始化Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ddp_bind);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 设置ActionBar的左键图标

        emailInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_password);
        showPasswordCheckBox = findViewById(R.id.cb_show_password);

        // Pre-fills the last saved username and puts the cursor after it so the user can edit or
        // continue.
        String localUsername = UserManager.getSavedUsername();
        if (!TextUtils.isEmpty(localUsername)) {
            emailInput.setText(localUsername);
            emailInput.setSelection(emailInput.length());
        }
        // 显示密码复选框
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
                // 将光标移到文本末尾
            }
        });

        findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });

        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an openId there is nothing to bind, so the tap is ignored.
                if (!TextUtils.isEmpty(openId)) {
                    bindAccount(emailInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call still goes on to the superclass.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
