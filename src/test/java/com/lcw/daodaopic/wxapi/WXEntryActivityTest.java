/*
 * Drives WeChat sign-in by feeding SendAuth responses straight to WXEntryActivity. An answer with
 * code "c1" must close the entry screen and open BindActivity with an OPEN_ID built by applying
 * md5To32 twice. Binding stores that id, and after logout the same code signs in directly. A
 * cancelled answer closes the screen and toasts bind_unionid_failed.
 */
package com.lcw.daodaopic.wxapi;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.BindActivity;
import com.lcw.daodaopic.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helper.UserManager;
import top.tordedor.foundation.utils.MD5;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat hands its sign-in answer (an authorization code) to the app's WXEntryActivity. */
    private static WXEntryActivity wechatAnswers(String code) {
        // setup() takes the activity through create, start and resume, so onResp reaches a live
        // screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void unboundWechatOpensBindingThenSignsInDirectly() {
        LoginActivity login = launch(tapMine(AppFlow.main(), R.id.ll_user));
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.ll_wechat).performClick();
        // The tap ends in the install_we_chat toast here, so the test delivers WeChat's answer
        // itself.
        assertEquals(login.getString(R.string.install_we_chat), toast());

        WXEntryActivity entry = wechatAnswers("c1");
        waitFor(entry::isFinishing);
        Intent toBind = next(entry);
        // Expected id: md5To32 of md5To32 of "wx-" followed by the code.
        String openId = MD5.md5To32(MD5.md5To32("wx-c1"));
        assertEquals(openId, toBind.getStringExtra("OPEN_ID"));
        BindActivity bind = launch(toBind);
        type(bind, R.id.et_account, "tester@example.com");
        type(bind, R.id.et_password, "tester123");
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals(openId, UserManager.getWechatOpenId());

        // After logout the same code must sign the user in again; waitFor polls isLoggedIn until
        // it does.
        UserManager.logout();
        WXEntryActivity again = wechatAnswers("c1");
        waitFor(UserManager::isLoggedIn);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aCancelledWechatSignInIsReportedAndCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // Only errCode is set; the code stays null.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.bind_unionid_failed), toast());
    }
}
