/*
 * Login screen offering email-and-password sign-in, WeChat sign-in and a password-reset request.
 * Both sign-in paths need the agreement checkbox ticked first. If it is unticked,
 * showAgreementConfirm shows a dialog whose confirm button ticks the box and then runs the pending
 * action through AgreementListener. Password login checks the input and posts to the login URL,
 * and LoginCallback handles the reply. Reset requests are limited per day by a CountLimit stored
 * under forget_pwd_count_limit through SPUtil, and ForgetPwdCallback handles their reply. The
 * WeChat broadcast receiver is unregistered in onDestroy.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.CountLimit;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import dialog.CustomDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.DeviceCheck;
import helper.UserManager;

import util.ShareUtil;
import util.ToastUtil;

import top.tordedor.foundation.utils.DeviceUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.view.PressedTextView;

public class LoginActivity extends DdpActivity {

    private EditText emailInput;
    private EditText passwordInput;
    private CheckBox showPasswordBox;
    private CheckBox agreeCheckBox;
    private IWXAPI wxApi;
    /**
     * Created and registered only by loginWithWeChat; the flag beside it tells onDestroy whether
     * there is a receiver to unregister.
     */
    private BroadcastReceiver wxReceiver;
    private boolean wxReceiverRegistered;

    private boolean isValidEmail(String email) {
        String pattern = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(email);
        return m.find();
    }

    /**
     * 忘记密码
     */
    private void requestPasswordReset() {
        // Empty input is checked before format, and each failed check stops the request with its
        // own toast.
        String account = emailInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.warning_please_input_email));
            return;
        }
        if (!isValidEmail(account)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.warning_email_form));
            return;
        }
        // The key is the local calendar day, so the allowance starts again when the formatted date
        // changes, not 24 hours after the first request.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateFormat.format(new Date());
        // An empty default means nothing was stored yet, and the branch below treats that as a
        // fresh day.
        String limitString = (String) SPUtil.get(MApplication.getInstance(), "forget_pwd_count_limit", "");
        CountLimit countLimit;
        // Trace, with each count saved by confirming the dialog: with no record the count starts
        // at 2 without a decrement. Later requests that day load 2, 1 and 0 and decrement them to
        // 1, 0 and -1, so the fourth request of the day is refused. A record from another day is
        // reset to 2, the same as no record.
        if (TextUtils.isEmpty(limitString)) {
            countLimit = new CountLimit();
            countLimit.date = today;
            countLimit.count = 2;
        } else {
            countLimit = GsonUtil.gsonToBean(limitString, CountLimit.class);
            if (today.equals(countLimit.date)) {
                countLimit.count--;
            } else {
                countLimit.date = today;
                countLimit.count = 2;
            }
        }
        // A count of zero still allows a request; only a negative count blocks it. The decremented
        // value travels inside ForgetPwdCallback and is stored only after the user confirms the
        // follow-up dialog.
        if (countLimit.count >= 0) {
            LoadingDialog2.show(this, R.string.processing);
            // The reset request sends only the entered email, under the key username.
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("username", account);
            httpUtil.doPost(ApiUrls.FORGET_PASSWORD_URL, params, new ForgetPwdCallback(this, countLimit, account));
        } else {
            ToastUtil.showLong(MApplication.getInstance(), getString(R.string.pwd_send_to_many_times));
        }
    }

    /**
     * Starts the login screen with no extras.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The length limits are inclusive, so passwords of 6 to 50 characters pass. The
     * AgreementListener captures email and password, so the agreed login uses the values checked
     * here.
     */
    private void attemptLogin(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.warning_input_email_or_pwd));
            return;
        }
        if (!isValidEmail(email)) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.warning_email_form));
            return;
        }
        if (password.length() < 6) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.warning_pwd_less_than));
            return;
        }
        if (password.length() > 50) {
            ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.warning_pwd_more_than));
            return;
        }
        // If the box is already ticked, the login goes out at once. Otherwise the dialog's confirm
        // button ticks the box and runs loginWithPassword, while cancel unticks it and sends
        // nothing.
        if (agreeCheckBox.isChecked()) {
            loginWithPassword(email, password);
        } else {
            showAgreementConfirm(new AgreementListener() {
                @Override
                public void onAgreed() {
                    loginWithPassword(email, password);
                }
            });
        }
    }

    /**
     * If WeChat is not installed, the method stops before creating the API or the receiver, so
     * onDestroy has nothing to unregister.
     */
    private void loginWithWeChat() {
        if (!ShareUtil.isWechatInstalled(this)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.install_we_chat));
            return;
        }
        LoadingDialog2.show(this, R.string.processing);
        String appId = "YOUR_WECHAT_APP_ID";
        // IWXAPI 是第三方app和微信通信的openApi接口
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        // 将该app注册到微信
        wxApi.registerApp(appId);
        // 监听APP注册广播
        wxReceiverRegistered = true;
        // Each refresh broadcast registers the app with WeChat again under the same app id.
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        registerReceiver(wxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The auth request asks for the snsapi_userinfo scope.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
        // The loading dialog closes and the screen finishes right after the request is sent,
        // without waiting for WeChat to answer in this class.
        LoadingDialog.dismissLoading();
        finish();
    }

    private void loginWithPassword(String username, String password) {
        LoadingDialog2.show(LoginActivity.this, getString(R.string.logging));
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // The password is hashed twice with MD5.md5To32, and only the result is put in the request
        // map.
        params.put("password", MD5.md5To32(MD5.md5To32(password)));
        // The timestamp is in whole seconds since the epoch.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // deviceId is added only when DeviceCheck allows reading it, so some requests go out
        // without it.
        if (DeviceCheck.canGetDeviceId(this)) {
            params.put("deviceId", DeviceUtil.getDeviceId(LoginActivity.this));
        }
        HttpUtil httpUtil = new HttpUtil();
        // The same HttpUtil and params map are passed to LoginCallback, so a conflict retry
        // resends identical fields, timestamp included, to the confirm URL.
        httpUtil.doPost(ApiUrls.LOGIN_URL, params, new LoginCallback(this, username, httpUtil, params));
    }

    /**
     * Builds the agreement dialog; the listener runs only from its confirm button.
     */
    private void showAgreementConfirm(final AgreementListener listener) {
        CustomDialog.build(this, R.layout.dialog_agreement_confirm, new CustomDialog.DialogViewBinder() {
            @Override
            public void onBind(final CustomDialog dialog, View view) {
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                PressedTextView btnCancel = (PressedTextView) view.findViewById(R.id.btn_cancel);
                PressedTextView btnConfirm = (PressedTextView) view.findViewById(R.id.btn_confirm);
                SpannableString spannableString = new SpannableString("为保障您的合法权益，请阅读并同意《用户协议》和《隐私政策》。\n便捷下载将严格保护你的个人信息安全。");
                ClickableSpan userAgreeSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ShareUtil.openWebPage(LoginActivity.this, ApiUrls.USER_AGREEMENT_URL);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.colorAccent));
                        ds.setUnderlineText(false);
                    }
                };
                ClickableSpan privacyPolicySpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ShareUtil.openWebPage(LoginActivity.this, ApiUrls.PRIVACY_POLICY_URL);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.colorAccent));
                        ds.setUnderlineText(false);
                    }
                };
                // These are character offsets in the prompt text, with the end index exclusive: 16
                // to 22 covers 《用户协议》 and 23 to 29 covers 《隐私政策》, brackets included. If the
                // wording changes, both ranges must be recounted.
                spannableString.setSpan(userAgreeSpan, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privacyPolicySpan, 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(spannableString);
                // LinkMovementMethod makes the clickable spans respond to taps, and the
                // transparent highlight hides the tap background.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                tvContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel also unticks the checkbox on the main screen.
                        agreeCheckBox.setChecked(false);
                        dialog.dismiss();
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box is ticked before the pending action runs, and the dialog closes
                        // last.
                        agreeCheckBox.setChecked(true);
                        listener.onAgreed();
                        dialog.dismiss();
                    }
                });
            }
        }).show();
    }

    @Override
    protected void initData() {
        // This toast is shown every time the screen initialises its data.
        ToastUtil.show(this, getString(R.string.register_disable));
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_actionBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreeCheckBox.isChecked()) {
                    loginWithWeChat();
                } else {
                    showAgreementConfirm(new AgreementListener() {
                        @Override
                        public void onAgreed() {
                            loginWithWeChat();
                        }
                    });
                }
            }
        });

        emailInput = findViewById(R.id.et_email);
        passwordInput = findViewById(R.id.et_password);
        showPasswordBox = findViewById(R.id.cb_show_password);
        agreeCheckBox = findViewById(R.id.cb_agree);

        // Fills in the last saved username and puts the cursor at its end.
        String lastUsername = UserManager.getSavedUsername();
        if (!TextUtils.isEmpty(lastUsername)) {
            emailInput.setText(lastUsername);
            emailInput.setSelection(emailInput.length());
        }

        // Ticking the box shows the password as plain text, and unticking it masks the password
        // again. Either way the cursor is put back at the end of the text.
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(emailInput.getText().toString(), passwordInput.getText().toString());
            }
        });
        findViewById(R.id.btn_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.openWebPage(LoginActivity.this, ApiUrls.USER_AGREEMENT_URL);
            }
        });
        findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.openWebPage(LoginActivity.this, ApiUrls.PRIVACY_POLICY_URL);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when loginWithWeChat got far enough to create and register the
        // receiver.
        if (wxReceiverRegistered && null != wxReceiver) {
            wxReceiverRegistered = false;
            unregisterReceiver(wxReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the item is still passed to the superclass.
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Action to run after the user agrees in the confirm dialog.
     */
    public interface AgreementListener {
        void onAgreed();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_login;
    }
}
