/*
 * Lets a logged-in user pay one of three fixed support amounts through Alipay or WeChat, with an
 * optional message. Tapping a price card calls selectOption, which stores the goodsId and price
 * that both pay methods later read; initView preselects the second card. Each pay method posts
 * goodsId, price, loginId and a URL-encoded passback string to its order endpoint. It then hands
 * the returned order data to the matching payment SDK. Both pay buttons first send users who are
 * not logged in to LoginActivity, and the WeChat button also requires WeChat to be installed.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import helper.ConfigManager;
import helper.UrlBuilder;
import helper.UserManager;

import util.ShareUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class SupportActivity extends DdpActivity {

    private LinearLayout priceOption1Layout;
    private LinearLayout priceOption2Layout;
    private LinearLayout priceOption3Layout;
    private EditText contentInput;
    /**
     * goodsId and price always change together in selectOption; these starting values match option
     * 1 but are overwritten when initView selects option 2.
     */
    private int goodsId = 100;
    private float price = 2.33f;


    /**
     * Builds the order request from the current selection. For example, after option 2 it sends
     * goodsId "101", price "6.66" (String.valueOf of 6.66f) and the current user's loginId. The
     * try covers building and sending the request, including the checked exception
     * URLEncoder.encode declares; the response is handled later in the callback.
     */
    private void payByAlipay() {
        try {
            final String goodId = String.valueOf(goodsId);
            final String userId = String.valueOf(UserManager.getUser().getLoginId());
            final String price2 = String.valueOf(price);
            HttpUtil http = new HttpUtil();
            Map params = new HashMap<>();
            params.put("goodsId", goodId);
            params.put("price", price2);
            params.put("loginId", userId);
            // The passback string joins goodsId, loginId and the typed message as query pairs and
            // is URL-encoded as a whole. An '&' or '=' typed in the message becomes %26 or %3D and
            // cannot be read as another pair; an empty message leaves "content=" with nothing
            // after it.
            params.put("passback_params", URLEncoder.encode("goodsId=" + goodId + "&loginId=" + userId + "&content=" + contentInput.getText().toString(), "utf-8"));
            http.doPost(UrlBuilder.build(ApiUrls.SUPPORT_ALIPAY_ORDER), params, new StringCallBack() {
                @Override
                public void onFailed(String msg) {
                    // Request failures show a fixed message rather than the msg passed in.
                    ToastUtil.showInfo(MApplication.getInstance(), SupportActivity.this.getString(R.string.mine_tip89));
                }

                @Override
                public void onSuccess(String result) {
                    // The response data is taken as the Alipay order string; if parsing yields
                    // null, nothing is shown to the user.
                    StringEntity entity = GsonUtil.gsonToBean(result, StringEntity.class);
                    if (entity != null) {
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, which is why this runs
                                // on its own thread; the true argument asks the SDK to show its
                                // loading UI.
                                PayTask alipay = new PayTask(SupportActivity.this);
                                Map<String, String> result = alipay.payV2(entity.getData(), true);
                                // A null result map ends the flow without any message.
                                if (null != result) {
                                    PayResult payResult = new PayResult(result);
                                    final String resultStatus = payResult.getResultStatus();
                                    // Toasts are posted back to the main thread because this
                                    // runnable is on the worker thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the status string "9000" gets the mine_tip92
                                            // message; every other status gets mine_tip90.
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                ToastUtil.showInfo(MApplication.getInstance(), SupportActivity.this.getString(R.string.mine_tip92));
                                            } else {
                                                ToastUtil.showInfo(MApplication.getInstance(), SupportActivity.this.getString(R.string.mine_tip90));
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        new Thread(payRunnable).start();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building or posting the request show the same message as a request
            // failure, and the trace is logged.
            ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.mine_tip89));
            e.printStackTrace();
        }
    }

    /**
     * Click handlers bound as method references in initView; each only forwards its card number.
     */
    private void onPriceOption1Click(View view) {
        selectOption(1);
    }

    private void onPriceOption2Click(View view) {
        selectOption(2);
    }

    private void onPriceOption3Click(View view) {
        selectOption(3);
    }

    /**
     * Opens this screen with no extras; all state comes from selectOption and the user's input.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SupportActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Clears the highlight on all three cards, then highlights the chosen one and sets its goodsId
     * and price: 1 → 100 at 2.33, 2 → 101 at 6.66, 3 → 102 at 18.88. Any other number leaves every
     * card unhighlighted and keeps the previous goodsId and price.
     */
    private void selectOption(int option) {
        priceOption1Layout.setBackgroundResource(R.drawable.option_common);
        priceOption2Layout.setBackgroundResource(R.drawable.option_common);
        priceOption3Layout.setBackgroundResource(R.drawable.option_common);
        switch (option) {
            case 1:
                goodsId = 100;
                price = 2.33f;
                priceOption1Layout.setBackgroundResource(R.drawable.option_selected);
                break;
            case 2:
                goodsId = 101;
                price = 6.66f;
                priceOption2Layout.setBackgroundResource(R.drawable.option_selected);
                break;
            case 3:
                goodsId = 102;
                price = 18.88f;
                priceOption3Layout.setBackgroundResource(R.drawable.option_selected);
                break;
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_support;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NestedScrollView nestedScrollView = findViewById(R.id.scrollView);
        // Resets the immersion bar held by the base class, makes the status and navigation bars
        // transparent, and uses the scroll view as the title bar so content sits below the status
        // bar.
        mImmersionBar.reset()
                .titleBar(nestedScrollView)
                .transparentStatusBar()
                .transparentNavigationBar()
                .init();

        contentInput = findViewById(R.id.et_input);
        priceOption1Layout = findViewById(R.id.ll_price_option1);
        priceOption2Layout = findViewById(R.id.ll_price_option2);
        priceOption3Layout = findViewById(R.id.ll_price_option3);

        priceOption1Layout.setOnClickListener(this::onPriceOption1Click);
        priceOption2Layout.setOnClickListener(this::onPriceOption2Click);
        priceOption3Layout.setOnClickListener(this::onPriceOption3Click);
        // Must run after the three layouts are assigned, since selectOption touches all of them;
        // it makes option 2 (goodsId 101, 6.66) the default.
        selectOption(2);

        findViewById(R.id.btn_pay_by_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen and must tap pay again
                // afterwards; nothing resumes the payment.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SupportActivity.this);
                    return;
                }
                payByAlipay();
            }
        });

        findViewById(R.id.btn_pay_by_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(SupportActivity.this);
                    return;
                }
                // Checked before any order is created, so no server order is requested when WeChat
                // cannot open.
                if (!ShareUtil.isWechatInstalled(SupportActivity.this)) {
                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.toast_pay_not_install));
                    return;
                }
                // Any exception escaping payByWeChat is reported with the same not-installed
                // message.
                try {
                    payByWeChat();
                } catch (Exception e) {
                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.toast_pay_not_install));
                    e.printStackTrace();
                }
            }
        });

        // The extra-apps link shows only when the config value is exactly "1"; a missing or
        // different value hides it. Its click listener is set either way, but a GONE view receives
        // no taps.
        String show = ConfigManager.getParam("PARAMS_SHOW_CPA");
        if ("1".equals(show)) {
            findViewById(R.id.tv_cpa).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_cpa).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_cpa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersAppActivity.start(SupportActivity.this);
            }
        });

        findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.start(SupportActivity.this);
            }
        });


    }

    @Override
    protected void initData() {

    }


    /**
     * Sends the same request as payByAlipay to the WeChat order endpoint; the response carries the
     * fields WeChat needs to open its payment screen.
     */
    public void payByWeChat() {
        try {
            final String goodId = String.valueOf(goodsId);
            final String userId = String.valueOf(UserManager.getUser().getLoginId());
            final String price2 = String.valueOf(price);
            HttpUtil http = new HttpUtil();
            Map params = new HashMap<>();
            params.put("goodsId", goodId);
            params.put("price", price2);
            params.put("loginId", userId);
            params.put("passback_params", URLEncoder.encode("goodsId=" + goodId + "&loginId=" + userId + "&content=" + contentInput.getText().toString(), "utf-8"));
            http.doPost(UrlBuilder.build(ApiUrls.SUPPORT_WECHAT_ORDER), params, new StringCallBack() {
                @Override
                public void onFailed(String msg) {
                    // Unlike the Alipay path, the failure message from the HTTP layer is shown as
                    // is.
                    ToastUtil.showInfo(MApplication.getInstance(), msg);
                }

                @Override
                public void onSuccess(String s) {
                    OrderWxEntity orderInfoEntity = GsonUtil.gsonToBean(s, OrderWxEntity.class);
                    if (orderInfoEntity != null) {
                        // Only code 200 with data present launches WeChat; any other code shows
                        // the server's message, and a response that does not parse shows nothing.
                        if (orderInfoEntity.getCode() == 200 && orderInfoEntity.getData() != null) {
                            // Each PayReq field is copied from the server's order data, and
                            // sendReq passes it to the WeChat app; this method does not receive
                            // the payment result.
                            IWXAPI api = WXAPIFactory.createWXAPI(SupportActivity.this, "YOUR_WECHAT_APP_ID", false);
                            PayReq req = new PayReq();
                            req.appId = orderInfoEntity.getData().getAppid();
                            req.partnerId = orderInfoEntity.getData().getMch_id();
                            req.prepayId = orderInfoEntity.getData().getPrepay_id();
                            req.packageValue = orderInfoEntity.getData().getPackageValue();
                            req.nonceStr = orderInfoEntity.getData().getNonce_str();
                            req.timeStamp = orderInfoEntity.getData().getTimestamp();
                            req.sign = orderInfoEntity.getData().getSign();
                            api.sendReq(req);
                        } else {
                            ToastUtil.showInfo(MApplication.getInstance(), orderInfoEntity.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.mine_tip89));
            e.printStackTrace();
        }
    }
}
