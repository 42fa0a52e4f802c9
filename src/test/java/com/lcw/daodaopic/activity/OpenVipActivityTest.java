package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fragment.MineFragment;
import helper.UserManager;
import server.StandInServer;

/** Paying: the VIP page, extra devices, support; the billing stand-in leaves every order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest {

    private NewMainActivity main;

    private void tapMine(int row) {
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        mine.getView().findViewById(row).performClick();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @After
    public void freshServer() {
        StandInServer.resetAccount();
    }

    @Test
    public void vipOrderStaysUnpaidAndVipStaysOff() {
        main = AppFlow.main();
        AppFlow.signIn(main);
        tapMine(R.id.ll_vip);
        OpenVipActivity vip = launch(next(main));
        assertEquals("30", ((TextView) vip.findViewById(R.id.tvVipPrice)).getText().toString());
        vip.findViewById(R.id.btnAlipay).performClick();
        waitForToast(vip.getString(R.string.error_pay_fail));
        assertFalse(UserManager.isVip());
        assertEquals(vip.getString(R.string.open_vip_tips), ((TextView) vip.findViewById(R.id.tvVipStatus)).getText().toString());
        vip.findViewById(R.id.btnWechat).performClick();
        assertEquals(vip.getString(R.string.error_wechat_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestIsSentToLoginInsteadOfPaying() {
        main = AppFlow.main();
        tapMine(R.id.ll_vip);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        tapMine(R.id.ll_support);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void supportOrderStaysUnpaid() {
        main = AppFlow.main();
        AppFlow.signIn(main);
        tapMine(R.id.ll_support);
        SupportActivity support = launch(next(main));
        support.findViewById(R.id.ll_price_option3).performClick();
        support.findViewById(R.id.btn_pay_by_alipay).performClick();
        waitForToast(support.getString(R.string.mine_tip90));
    }

    @Test
    public void deviceSlotsAreForVipsOnlyAndTheirOrderStaysUnpaid() {
        main = AppFlow.main();
        AppFlow.signIn(main);
        UserActivity.start(main);
        UserActivity user = launch(next(main));
        user.findViewById(R.id.ll_device).performClick();
        assertNull(next(user));
        PayDeviceActivity device = launch(new Intent(user, PayDeviceActivity.class));
        assertEquals("21元", ((TextView) device.findViewById(R.id.tvVipPrice)).getText().toString());
        device.findViewById(R.id.btnAlipay).performClick();
        waitForToast(device.getString(R.string.error_pay_fail));
        assertFalse(UserManager.isVip());
    }

    @Test
    public void wechatPayAnswerIsReported() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -1;
        entry.onResp(resp);
        assertEquals(entry.getString(R.string.wx_pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.isVip());
    }

    @Test
    public void sponsorPageLoadsItsAddress() {
        String url = server.StandInServer.start() + "web/help.html";
        Intent intent = new Intent(AppFlow.main(), PayWebActivity.class)
                .putExtra("webTitle", "t").putExtra("webUrl", url);
        PayWebActivity web = launch(intent);
        assertEquals(url, org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.text_keep_install), ShadowToast.getTextOfLatestToast());
    }
}
