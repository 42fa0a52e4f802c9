package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import com.lcw.daodaopic.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageWebCaptureActivityTest {

    @Test
    public void webCaptureStaysBehindTheMemberGate() {
        NewMainActivity main = AppFlow.main();
        // Signed out: 6-3 asks for sign-in and the capture screen does not open.
        assertEquals(LoginActivity.class.getName(), AppFlow.openTool(main, "6-3").getComponent().getClassName());
        assertEquals(null, AppFlow.next(main));
    }
}
