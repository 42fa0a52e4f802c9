package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alipay.sdk.app.PayTask;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.OrderWxEntity;
import com.lcw.daodaopic.entity.PayResult;
import com.lcw.daodaopic.entity.StringEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import event.LoginSuccessEvent;
import event.ParamsUpdateEvent;

import helper.ConfigManager;
import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.ShareUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * The VIP page: shows the membership offer (its price is the server parameter
 * PARAMS_VIP_PRICE, fetched again when the page opens) and pays for it through Alipay or WeChat
 * Pay, with an order made by the app's server. Membership itself is granted by the server only
 * and reaches the app with the account's data; this page only shows what that data says.
 */
public class OpenVipActivity extends DdpActivity {

    /** Server parameter holding the VIP price in yuan, e.g. "30". */
    private static final String PARAM_VIP_PRICE = "PARAMS_VIP_PRICE";
    /** Goods id of the membership in the server's orders. */
    private static final int VIP_GOODS_ID = 1;

    private TextView statusText;
    private TextView priceText;
    private View alipayButton;
    private View wechatButton;
    /** Price of the offer as the server gave it; null while unknown. */
    private String price;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OpenVipActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_open_vip;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.OpenVip);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusText = findViewById(R.id.tvVipStatus);
        priceText = findViewById(R.id.tvVipPrice);
        alipayButton = findViewById(R.id.btnAlipay);
        wechatButton = findViewById(R.id.btnWechat);

        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCanPay()) {
                    payByAlipay();
                }
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkCanPay()) {
                    return;
                }
                // Checked only after checkCanPay, so a user who is not signed in goes to login
                // rather than seeing this warning.
                if (!ShareUtil.isWechatInstalled(OpenVipActivity.this)) {
                    ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.error_wechat_not_exist));
                    return;
                }
                payByWechat();
            }
        });
        findViewById(R.id.btnService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.contactService(OpenVipActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        // The stored price shows at once, before the server answers.
        showOffer();
        // The stored parameters may be old: ask the server again; onParamsUpdate shows the answer.
        ConfigManager.refreshParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from login or from a payment app: the account may have changed.
        showStatus();
    }

    /** Shows the price from the server's parameters; paying waits until there is one. */
    private void showOffer() {
        price = ConfigManager.getParam(PARAM_VIP_PRICE);
        // Only a value Float.parseFloat accepts counts as a price, e.g. "30" or "29.9". Null, ""
        // or "abc" leave price null, which disables both buttons and makes checkCanPay refuse.
        boolean known = !TextUtils.isEmpty(price) && isNumber(price);
        if (!known) {
            price = null;
        }
        priceText.setText(known ? price : getString(R.string.loading_data));
        alipayButton.setEnabled(known);
        wechatButton.setEnabled(known);
        showStatus();
    }

    /** Shows whether the user must sign in, is already a member, or may buy the membership. */
    private void showStatus() {
        // Membership is only looked at for a signed-in user, and checkCanPay keeps the same order.
        if (!UserManager.isLoggedIn()) {
            statusText.setText(R.string.txt_login);
        } else if (UserManager.isVip()) {
            statusText.setText(R.string.vip_success);
        } else {
            statusText.setText(R.string.open_vip_tips);
        }
    }

    /** Paying needs a signed-in user who is not yet a member, and a known price. */
    private boolean checkCanPay() {
        // Sign-in comes first because orderParams reads the signed-in user's login id.
        if (!UserManager.isLoggedIn()) {
            LoginActivity.start(this);
            return false;
        }
        if (UserManager.isVip()) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.vip_success));
            return false;
        }
        if (price == null) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.loading_data));
            return false;
        }
        return true;
    }

    private static boolean isNumber(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The order parameters shared by both ways to pay. */
    private Map<String, String> orderParams() throws Exception {
        String goodsId = String.valueOf(VIP_GOODS_ID);
        String loginId = String.valueOf(UserManager.getUser().getLoginId());
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        // The price is sent as the server's parameter gave it, unchanged.
        params.put("price", price);
        params.put("loginId", loginId);
        // The pair is sent as one URL-encoded value: goodsId 1 and loginId 42 give
        // "goodsId%3D1%26loginId%3D42". The encoding call may throw, which is why this method
        // declares Exception and both callers catch it.
        params.put("passback_params", URLEncoder.encode("goodsId=" + goodsId + "&loginId=" + loginId, "utf-8"));
        return params;
    }

    /** Asks the server for a signed Alipay order and hands it to the Alipay SDK. */
    private void payByAlipay() {
        try {
            new HttpUtil().doPost(UrlBuilder.build(ApiUrls.SUPPORT_ALIPAY_ORDER), orderParams(), new StringCallBack() {
                @Override
                public void onFailed(String msg) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.error_sorry_error));
                }

                @Override
                public void onSuccess(String data) {
                    final StringEntity order = GsonUtil.gsonToBean(data, StringEntity.class);
                    // An order without data cannot be paid. The server's message is shown when it
                    // has one, otherwise a general error.
                    if (order == null || TextUtils.isEmpty(order.getData())) {
                        ToastUtil.show(MApplication.getInstance(), order != null && !TextUtils.isEmpty(order.getMessage())
                                ? order.getMessage() : getString(R.string.error_sorry_error));
                        return;
                    }
                    // payV2 waits for the Alipay flow, so it runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> result = new PayTask(OpenVipActivity.this).payV2(order.getData(), true);
                            // A null result ends the flow without any message and without
                            // refreshing the status.
                            if (result == null) {
                                return;
                            }
                            final String status = new PayResult(result).getResultStatus();
                            // The toast and the status text are changed on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the status "9000" counts as paid; every other status is
                                    // reported as a failure.
                                    onPayResult(TextUtils.equals(status, "9000"));
                                }
                            });
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.error_sorry_error));
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a WeChat Pay order and opens WeChat with it; WXPayEntryActivity gets
     * the result.
     */
    private void payByWechat() {
        try {
            new HttpUtil().doPost(UrlBuilder.build(ApiUrls.SUPPORT_WECHAT_ORDER), orderParams(), new StringCallBack() {
                @Override
                public void onFailed(String msg) {
                    // Unlike the Alipay path, the failure message from the HTTP call is shown as
                    // it is.
                    ToastUtil.show(MApplication.getInstance(), msg);
                }

                @Override
                public void onSuccess(String data) {
                    OrderWxEntity order = GsonUtil.gsonToBean(data, OrderWxEntity.class);
                    if (order == null) {
                        ToastUtil.show(MApplication.getInstance(), getString(R.string.error_sorry_error));
                        return;
                    }
                    // An order goes to WeChat only with code 200 and order data; otherwise the
                    // server's message is shown.
                    if (order.getCode() == 200 && order.getData() != null) {
                        IWXAPI wxApi = WXAPIFactory.createWXAPI(OpenVipActivity.this, "YOUR_WECHAT_APP_ID", false);
                        PayReq request = new PayReq();
                        request.appId = order.getData().getAppid();
                        request.partnerId = order.getData().getMch_id();
                        request.prepayId = order.getData().getPrepay_id();
                        request.packageValue = order.getData().getPackageValue();
                        request.nonceStr = order.getData().getNonce_str();
                        request.timeStamp = order.getData().getTimestamp();
                        request.sign = order.getData().getSign();
                        // sendReq only opens WeChat. The outcome goes to WXPayEntryActivity, not
                        // to onPayResult, so this page's status refreshes in onResume.
                        wxApi.sendReq(request);
                    } else {
                        ToastUtil.show(MApplication.getInstance(), order.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.error_sorry_error));
            e.printStackTrace();
        }
    }

    /**
     * Reports the payment. Membership is not set here: the server records it with the order, and
     * the account's data from the server (at the next sign-in) carries it.
     */
    private void onPayResult(boolean paid) {
        if (paid) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.wx_pay_success));
        } else {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.error_pay_fail));
        }
        // After a payment the status stays as before until the account's data from the server says
        // otherwise.
        showStatus();
    }

    /**
     * Runs on the main thread because it changes views. A new price here enables or disables the
     * pay buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParamsUpdate(ParamsUpdateEvent event) {
        showOffer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        showStatus();
    }
}
