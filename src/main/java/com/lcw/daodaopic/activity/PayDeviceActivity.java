/*
 * Sells a discounted membership, paid with Alipay or WeChat Pay. initView reads the base price
 * from the config value PARAMS_VIP_PRICE, shows it with a 30% discount, and stores the truncated
 * discounted amount in price. Both pay buttons send a user who is not logged in to LoginActivity
 * instead of paying. Once logged in, payByAlipay or payByWechat posts goodsId, price and loginId
 * to the server, parses the returned order and passes it to the matching payment SDK. The
 * loginSuccessEvent subscriber closes the screen when a login completes.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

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

import ad.AdLoader;

import event.LoginSuccessEvent;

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
 * 支付设备
 *
 */
public class PayDeviceActivity extends DdpActivity {

    /**
     * Fixed product identifier, sent both as goodsId and inside passback_params in both pay
     * requests.
     */
    private int goodsId = 1_000;
    /**
     * Replaced in initView by the discounted amount. The pay buttons are wired in that same
     * method, so a click can only arrive after the replacement.
     */
    private float price = 35;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PayDeviceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_pay_device;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        // mImmersionBar is reset first, then rebuilt with the scroll view as title bar and both
        // system bars transparent.
        mImmersionBar
                .reset()
                .titleBar(nestedScrollView)
                .transparentStatusBar()
                .transparentNavigationBar()
                .init();

        findViewById(R.id.btnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in means no payment attempt; the login screen opens instead.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(PayDeviceActivity.this);
                } else {
                    payByAlipay();
                }
            }
        });

        findViewById(R.id.btnWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(PayDeviceActivity.this);
                } else {
                    // The install check runs before any request, so a missing WeChat gives a
                    // warning without a server round trip. The try below shows the same warning if
                    // payByWechat throws anyway.
                    if (!ShareUtil.isWechatInstalled(PayDeviceActivity.this)) {
                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.error_wechat_not_exist));
                        return;
                    }
                    try {
                        payByWechat();
                    } catch (Exception e) {
                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.error_wechat_not_exist));
                        e.printStackTrace();
                    }
                }
            }
        });

        findViewById(R.id.btnService).setOnClickListener(this::onServiceClick);

        String vipPriceStr = ConfigManager.getParam("PARAMS_VIP_PRICE");
        TextView tvVipName = (TextView) findViewById(R.id.tvVipName);
        // The undiscounted config string is shown as-is here, while the price line below shows the
        // discounted amount.
        tvVipName.setText("限时优惠 现价会员（" + vipPriceStr + "元）7折");

        TextView tvVipPrice = (TextView) findViewById(R.id.tvVipPrice);
        // Multiplies by 0.7 and truncates toward zero. For example, "29" gives 29 × 0.7 = 20.3,
        // stored as 20.0; the display casts again to show "20元", while String.valueOf(price) later
        // sends "20.0" to the server.
        price = (int)(Float.parseFloat(vipPriceStr) * 0.7f);
        tvVipPrice.setText((int)price + "元");

    }

    private void onServiceClick(View view) {
        ShareUtil.contactService(PayDeviceActivity.this);
    }

    /**
     * 支付宝支付接口
     */
    private void payByAlipay() {
        // Everything from building the parameters to posting sits in one try, so an encoding or
        // user-lookup failure before the request shows the generic error toast.
        try {
            String goodsIdStr = String.valueOf(goodsId);
            String accountIdStr = String.valueOf(UserManager.getUser().getLoginId());
            String priceStr = String.valueOf(price);

            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("goodsId", goodsIdStr);
            params.put("price", priceStr);
            params.put("loginId", accountIdStr);
            // Both values are packed into one URL-encoded parameter. For example, goodsId 1000 and
            // loginId 42 become goodsId%3D1000%26loginId%3D42.
            params.put("passback_params", URLEncoder.encode(
                    "goodsId=" + goodsIdStr + "&loginId=" + accountIdStr, "utf-8"));
            httpUtil.doPost(UrlBuilder.build(ApiUrls.URL_PAY_ALIPAY),
                    params, new StringCallBack() {
                        @Override
                        public void onFailed(String msg) {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.error_sorry_error));
                        }

                        @Override
                        public void onSuccess(String data) {
                            // A response that does not parse is dropped without any message to the
                            // user.
                            StringEntity resultEntity = GsonUtil.gsonToBean(data, StringEntity.class);
                            if (resultEntity == null) {
                                return;
                            }
                            final StringEntity stringEntity = resultEntity;
                            // payV2 waits for the payment flow to finish, so it runs on a new
                            // thread. The outcome is posted back with runOnUiThread before any
                            // toast is shown.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayDeviceActivity.this);
                                    // The second argument asks the SDK to show its loading
                                    // indicator while the payment starts.
                                    Map<String, String> result = alipay.payV2(stringEntity.getData(), true);
                                    // A null result ends the thread silently, with no toast.
                                    if (result != null) {
                                        PayResult payResult = new PayResult(result);
                                        String resultInfo = payResult.getResultStatus();
                                        // 判断resultStatus 为9000则代表支付成功
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Any status other than 9000, including a user
                                                // cancel, shows the pay-fail toast; success calls
                                                // AdLoader.refresh().
                                                if (TextUtils.equals(resultInfo, "9000")) {
                                                    // 支付成功处理业务
                                                    new AdLoader().refresh();
                                                } else {
                                                    // 支付失败
                                                    ToastUtil.show(MApplication.getInstance(), getString(R.string.error_pay_fail));
                                                }
                                            }
                                        });
                                    }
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
     * 微信支付接口
     */
    public void payByWechat() {
        try {
            String goodsIdStr = String.valueOf(goodsId);
            String accountIdStr = String.valueOf(UserManager.getUser().getLoginId());
            String priceStr = String.valueOf(price);

            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("goodsId", goodsIdStr);
            params.put("price", priceStr);
            params.put("loginId", accountIdStr);
            params.put("passback_params", URLEncoder.encode(
                    "goodsId=" + goodsIdStr + "&loginId=" + accountIdStr, "utf-8"));
            httpUtil.doPost(UrlBuilder.build(ApiUrls.URL_PAY_WECHAT),
                    params, new StringCallBack() {
                        @Override
                        public void onFailed(String msg) {
                            // Unlike the Alipay path, a transport failure here shows the message
                            // passed back by HttpUtil rather than a generic text.
                            ToastUtil.show(MApplication.getInstance(), msg);
                        }

                        @Override
                        public void onSuccess(String data) {
                            OrderWxEntity resultEntity = GsonUtil.gsonToBean(data, OrderWxEntity.class);
                            if (resultEntity == null) {
                                return;
                            }
                            // Payment starts only on code 200 with a data object; otherwise the
                            // server's message is shown.
                            if (resultEntity.getCode() == 200 && resultEntity.getData() != null) {
                                IWXAPI wxApi = WXAPIFactory.createWXAPI(PayDeviceActivity.this,
                                        "YOUR_WECHAT_APP_ID", false);
                                PayReq request = new PayReq();
                                // Every PayReq field, including sign, is copied from the server's
                                // order, so the client computes nothing itself. sendReq hands the
                                // request to the WeChat app, and no result is handled in this
                                // class.
                                request.appId = resultEntity.getData().getAppid();
                                request.partnerId = resultEntity.getData().getMch_id();
                                request.prepayId = resultEntity.getData().getPrepay_id();
                                request.packageValue = resultEntity.getData().getPackageValue();
                                request.nonceStr = resultEntity.getData().getNonce_str();
                                request.timeStamp = resultEntity.getData().getTimestamp();
                                request.sign = resultEntity.getData().getSign();
                                wxApi.sendReq(request);
                            } else {
                                ToastUtil.show(MApplication.getInstance(), resultEntity.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.error_sorry_error));
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread, and this screen is
     * closed rather than resumed after a login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessEvent(LoginSuccessEvent event) {
        // 登录成功后关闭当前页面
        finish();
    }
}
