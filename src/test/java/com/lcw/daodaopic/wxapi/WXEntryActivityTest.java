package com.lcw.daodaopic.wxapi;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.BindActivity;
import com.lcw.daodaopic.activity.LoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import helper.UserManager;
import server.StandInServer;
import top.tordedor.foundation.utils.MD5;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void freshServer() {
        StandInServer.resetAccount();
    }

    /** WeChat hands its sign-in answer (an authorization code) to the app's WXEntryActivity. */
    private static WXEntryActivity wechatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void wechatButtonNeedsWechat() {
        LoginActivity login = launch(new Intent(AppFlow.main(), LoginActivity.class));
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.ll_wechat).performClick();
        assertEquals(login.getString(R.string.install_we_chat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unboundWechatOpensBindingThenSignsInDirectly() {
        AppFlow.main();
        WXEntryActivity entry = wechatAnswers("c1");
        waitFor(entry::isFinishing);
        Intent toBind = next(entry);
        assertEquals(BindActivity.class.getName(), toBind.getComponent().getClassName());
        String openId = MD5.md5To32(MD5.md5To32("wx-c1"));
        assertEquals(openId, toBind.getStringExtra("OPEN_ID"));

        BindActivity bind = launch(toBind);
        ((EditText) bind.findViewById(R.id.et_account)).setText("tester@example.com");
        ((EditText) bind.findViewById(R.id.et_password)).setText("tester123");
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals(openId, UserManager.getWechatOpenId());

        // Bound now: the next WeChat sign-in needs no binding.
        UserManager.logout();
        WXEntryActivity again = wechatAnswers("c1");
        waitFor(UserManager::isLoggedIn);
        assertTrue(again.isFinishing());
        assertEquals("tester@example.com", UserManager.getUsername());
    }
}
