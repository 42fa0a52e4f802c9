/*
 * Walks the paid screens from the mine tab and the account page. Each entry is first shown to send
 * a guest to login; signIn then lets the same tap open the pay screen, whose price text and
 * failure toasts are checked. Alipay taps wait for the billing reply, while the WeChat tap fails
 * at once with the not-installed message. The last two tests build the WeChat result screen and
 * the sponsor web page directly.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import helper.UserManager;

/** Paying: VIP, extra devices, support; the billing stand-in leaves every order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest {

    @Test
    public void vipOrderStaysUnpaidAndVipStaysOff() {
        NewMainActivity main = AppFlow.main();
        assertEquals(LoginActivity.class.getName(), tapMine(main, R.id.ll_vip).getComponent().getClassName());
        signIn(main);
        OpenVipActivity vip = launch(tapMine(main, R.id.ll_vip));
        // Shown as a bare number here, while the device screen shows "21元".
        assertEquals("30", ((TextView) vip.findViewById(R.id.tvVipPrice)).getText().toString());
        vip.findViewById(R.id.btnAlipay).performClick();
        waitForToast(vip.getString(R.string.error_pay_fail));
        // An unpaid order must leave VIP off.
        assertFalse(UserManager.isVip());
        vip.findViewById(R.id.btnWechat).performClick();
        assertEquals(vip.getString(R.string.error_wechat_not_exist), toast());
    }

    @Test
    public void supportOrderStaysUnpaid() {
        NewMainActivity main = AppFlow.main();
        assertEquals(LoginActivity.class.getName(), tapMine(main, R.id.ll_support).getComponent().getClassName());
        signIn(main);
        SupportActivity support = launch(tapMine(main, R.id.ll_support));
        support.findViewById(R.id.ll_price_option3).performClick();
        support.findViewById(R.id.btn_pay_by_alipay).performClick();
        // mine_tip90 is this screen's failure text, where the VIP and device screens use
        // error_pay_fail.
        waitForToast(support.getString(R.string.mine_tip90));
    }

    @Test
    public void deviceSlotsAreForVipsOnlyAndTheirOrderStaysUnpaid() {
        NewMainActivity main = AppFlow.main();
        signIn(main);
        UserActivity.start(main);
        UserActivity user = launch(next(main));
        user.findViewById(R.id.ll_device).performClick();
        // For a non-VIP, a tap on the device row starts nothing, so the pay screen is launched by
        // hand below.
        assertNull(next(user));
        PayDeviceActivity device = launch(new Intent(user, PayDeviceActivity.class));
        assertEquals("21元", ((TextView) device.findViewById(R.id.tvVipPrice)).getText().toString());
        device.findViewById(R.id.btnAlipay).performClick();
        waitForToast(device.getString(R.string.error_pay_fail));
    }

    @Test
    public void wechatPayFailureIsReported() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // -1 is the WeChat SDK's general error code.
        resp.errCode = -1;
        entry.onResp(resp);
        assertEquals(entry.getString(R.string.wx_pay_fail), toast());
        // The screen reports the failure and closes in one step.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void sponsorPageLoadsItsAddress() {
        String url = server.StandInServer.start() + "web/help.html";
        PayWebActivity web = launch(new Intent(AppFlow.main(), PayWebActivity.class).putExtra("webUrl", url));
        assertEquals(url, Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
