/*
 * Receives the WeChat SDK's payment result, shows a toast for success, failure or cancel, and
 * refreshes an AdLoader after a successful payment. Only payment responses are handled, and each
 * of them closes the activity.
 */
package com.lcw.daodaopic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ad.AdLoader;

import util.ToastUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        try {
            Intent intent = getIntent();
            // Dispatches the result to onResp; exceptions are only printed.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current and dispatches the new intent to the same handler.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    // A new AdLoader is refreshed before the success toast is shown.
                    new AdLoader().refresh();
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.wx_pay_success));
                    break;
                case -1:
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.wx_pay_fail));
                    break;
                case -2:
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.wx_pay_cancel));
                    break;
            }
            // Closes for every payment response, including error codes outside the three cases,
            // which show no toast.
            finish();
        }
    }
}
