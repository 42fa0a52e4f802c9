/*
 * Receives the WeChat SDK callback after an authorization request and turns it into an app login
 * through two chained POST requests. The first sends the one-time auth code to the server and
 * reads back an openid. The second sends a doubly MD5-hashed openid, a timestamp and, if allowed,
 * a device id. The server's reply code then decides whether the login is stored and announced on
 * the EventBus, or the bind screen is opened with the hashed openid. Errors are shown as toasts,
 * and the activity finishes in most outcomes.
 */
package com.lcw.daodaopic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.BindActivity;
import com.lcw.daodaopic.entity.LoginEntity;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.entity.WechatAuthorizeEntity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import event.LoginSuccessEvent;

import helper.UserManager;
import helper.DeviceCheck;

import org.greenrobot.eventbus.EventBus;

import util.ToastUtil;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.DeviceUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument is the SDK's signature-check flag, passed here as false.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        try {
            Intent intent = getIntent();
            // handleIntent dispatches the response to onResp on this activity; any exception is
            // only printed and the activity stays open.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest intent; the new one is dispatched again
        // because an existing instance can receive it here.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only authorization responses are processed; any other type leaves the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Any error code other than OK shows the failure toast and closes.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                ToastUtil.show(MApplication.getInstance(), WXEntryActivity.this.getString(R.string.bind_unionid_failed));
                WXEntryActivity.this.finish();
                return;
            }
            String code = ((SendAuth.Resp) resp).code;
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            // The code returned by the SDK is the only parameter of the first request.
            params.put("code", code);
            httpUtil.doPost(ApiUrls.wxCodeUrl, params, new StringCallBack() {
                @Override
                public void onFailed(String error) {
                    ToastUtil.show(MApplication.getInstance(), error);
                    WXEntryActivity.this.finish();
                }

                @Override
                public void onSuccess(String data) {
                    // The reply is parsed twice: once as StringEntity, and then its data string as
                    // WechatAuthorizeEntity. If the outer parse gives null, nothing is shown and
                    // finish is not called.
                    StringEntity entity = GsonUtil.gsonToBean(data, StringEntity.class);
                    if (entity != null) {
                        WechatAuthorizeEntity wechatAuthorizeEntity = GsonUtil.gsonToBean(entity.getData(), WechatAuthorizeEntity.class);
                        if (wechatAuthorizeEntity != null && !TextUtils.isEmpty(wechatAuthorizeEntity.getOpenid())) {
                            // The same map is reused; clearing it drops "code", so the second
                            // request carries only openId, timestamp and possibly deviceId.
                            params.clear();
                            // MD5.md5To32 is applied to the openid and then again to its own
                            // result; this value is both sent and passed to BindActivity.
                            String openId = MD5.md5To32(MD5.md5To32(wechatAuthorizeEntity.getOpenid()));
                            params.put("openId", openId);
                            // Timestamp in whole seconds: milliseconds divided by 1000 with
                            // integer division.
                            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                            // The device id is included only when DeviceCheck allows reading it.
                            if (DeviceCheck.canGetDeviceId(WXEntryActivity.this)) {
                                params.put("deviceId", DeviceUtil.getDeviceId(WXEntryActivity.this));
                            }
                            httpUtil.doPost(ApiUrls.wxLoginUrl, params, new StringCallBack() {
                                @Override
                                public void onFailed(String error) {
                                    ToastUtil.show(MApplication.getInstance(), error);
                                    WXEntryActivity.this.finish();
                                }

                                @Override
                                public void onSuccess(String data1) {
                                    // Parsed first as BaseEntity to read the code; the 200 branch
                                    // parses the same string again as LoginEntity.
                                    BaseEntity baseEntity = GsonUtil.gsonToBean(data1, BaseEntity.class);
                                    if (baseEntity != null) {
                                        switch (baseEntity.getCode()) {
                                            // Code 200 shows the message, stores the username and
                                            // the full login entity, then posts LoginSuccessEvent
                                            // for other listeners.
                                            case 200:
                                                LoginEntity loginEntity = GsonUtil.gsonToBean(data1, LoginEntity.class);
                                                if (loginEntity != null) {
                                                    ToastUtil.show(MApplication.getInstance(), loginEntity.getMessage());
                                                    UserManager.saveUsername(loginEntity.getData().getUsername());
                                                    UserManager.saveLoginEntity(loginEntity);
                                                    EventBus.getDefault().post(new LoginSuccessEvent());
                                                    WXEntryActivity.this.finish();
                                                }
                                                break;
                                            // Code 300 opens BindActivity with the hashed openId,
                                            // or shows the server message if that string is empty.
                                            case 300:
                                                if (!TextUtils.isEmpty(openId)) {
                                                    BindActivity.start(WXEntryActivity.this, openId);
                                                } else {
                                                    ToastUtil.show(MApplication.getInstance(), baseEntity.getMessage());
                                                }
                                                break;
                                            case 500:
                                                ToastUtil.show(MApplication.getInstance(), baseEntity.getMessage());
                                                break;
                                        }
                                    }
                                    // Runs after the switch for every reply, including unparsable
                                    // ones and codes not listed.
                                    WXEntryActivity.this.finish();
                                }
                            });
                        } else {
                            // Reached when the inner parse fails or the openid is empty.
                            ToastUtil.show(MApplication.getInstance(), WXEntryActivity.this.getString(R.string.bind_unionid_failed));
                            WXEntryActivity.this.finish();
                        }
                    }
                }
            });
        }
    }
}
