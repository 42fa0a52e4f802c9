package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;

import com.lcw.daodaopic.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateMd5ActivityTest {

    @Test
    public void changeMd5AsksAGuestToSignInAndAMemberToOpenVip() {
        NewMainActivity main = AppFlow.main();
        assertEquals(LoginActivity.class.getName(), openTool(main, "5-6").getComponent().getClassName());
        AppFlow.signIn();
        assertEquals(OpenVipActivity.class.getName(), openTool(main, "5-6").getComponent().getClassName());
        assertEquals("toast_vip_change_md5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoZipStaysBehindTheVipGate() {
        NewMainActivity main = AppFlow.main();
        AppFlow.signIn();
        assertEquals(OpenVipActivity.class.getName(), openTool(main, "5-7").getComponent().getClassName());
        assertEquals("toast_zip_pro_tip", ShadowToast.getTextOfLatestToast());
    }
}
