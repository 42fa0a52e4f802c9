/*
 * Collects a feedback message and an optional contact, and posts them with the app version and a
 * device description to the server's feedback endpoint. Submitting first checks that the message
 * is not empty. It then shows a wait dialog and sends the request. The reply is parsed as a
 * BaseEntity, and only code 200 closes the screen. On any other reply, or a network failure, a
 * toast appears and the typed text stays.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.HashMap;
import java.util.Map;

import dialog.LoadingDialog;
import dialog.WaitDialog;

import helper.UrlBuilder;
import helper.UserManager;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * Feedback form: the user's message and, optionally, a way to reach them, posted to the app's
 * server with the app version and the device model. The screen closes once the server took it.
 */
public class FeedBackActivity extends DdpActivity {

    /** Takes one feedback message; answers {"code":200,"message":...}. */
    private static final String FEEDBACK_PATH = "api/feedback";

    /**
     * Bound in initView; read on each submit tap, so the text at the moment of the tap is what is
     * sent.
     */
    private EditText contentEdit;
    private EditText contactEdit;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a message of only spaces counts as empty. The
                // contact may be empty and is still sent as an empty "contact" value.
                submit(contentEdit.getText().toString().trim(), contactEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initData() {
        // A signed-in user can be reached through the account; the field starts with its name.
        if (UserManager.isLoggedIn() && !TextUtils.isEmpty(UserManager.getUsername())) {
            contactEdit.setText(UserManager.getUsername());
        }
    }

    private void submit(String content, String contact) {
        // An empty message never reaches the network; a toast asks for input and the method
        // returns.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.please_input_something));
            return;
        }
        WaitDialog.show(this, R.string.loading_put);
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("version", AppUtil.getAppVersionName(this));
        // One string built as manufacturer, model, the word "Android" and the OS release,
        // separated by spaces.
        params.put("device", Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        new HttpUtil().doPost(UrlBuilder.build(FEEDBACK_PATH), params, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismissLoading();
                // A null entity means the reply could not be parsed into a BaseEntity, which
                // counts as a server error.
                BaseEntity entity = GsonUtil.gsonToBean(result, BaseEntity.class);
                if (entity == null) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.server_error));
                    return;
                }
                // On success the server's message is shown if it has one, otherwise a generic
                // success text, and then the screen closes.
                if (entity.getCode() == 200) {
                    ToastUtil.show(MApplication.getInstance(), TextUtils.isEmpty(entity.getMessage())
                            ? getString(R.string.tips_request_success) : entity.getMessage());
                    finish();
                } else {
                    // Any other code keeps the screen open with the input intact, so the user can
                    // send again.
                    ToastUtil.show(MApplication.getInstance(), TextUtils.isEmpty(entity.getMessage())
                            ? getString(R.string.server_error) : entity.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                // The failure text from HttpUtil is shown as it is, and the input stays for a
                // retry.
                LoadingDialog.dismissLoading();
                ToastUtil.show(MApplication.getInstance(), msg);
            }
        });
    }
}
