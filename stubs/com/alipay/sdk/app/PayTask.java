// Stand-in for the Alipay SDK (com.alipay.sdk.app): a plain stand-in that never pays.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment; no payment is made and every order comes back as cancelled by the user.
 */
public class PayTask {

    /** Alipay's resultStatus for an order the user cancelled; "9000" would mean paid. */
    public static final String RESULT_STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers unpaid: resultStatus 6001, empty result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
