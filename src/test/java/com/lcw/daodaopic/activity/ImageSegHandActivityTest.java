/*
 * Covers the hand cut-out tool reached through tool tag "3-12" from the main screen. Signed in, a
 * picked photo reaches the cut-out screen, where the AI engine does not start under Robolectric.
 * The test expects that screen's error dialog, whose cancel button finishes the screen. Signed
 * out, the intro's photo button starts the login screen instead of the picker.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSegHandActivityTest {

    @Test
    public void theUnsupportedEngineEndsInTheScreensErrorDialog() {
        // The photo must be on disk before the picker lists its entries, since entry 0 is picked.
        image("hand.jpg", 300, 400, Color.GREEN);
        NewMainActivity main = AppFlow.main();
        AppFlow.login();
        ImageSegHandPreActivity pre = launch(openTool(main, "3-12"));
        pre.findViewById(R.id.to_photo).performClick();
        MediaPickerActivity picker = launch(next(pre));
        ImageSegHandActivity seg = launch(pick(picker, 0));
        // Engine start-up fails asynchronously, so the test waits for the dialog text instead of
        // checking right after launch.
        AppFlow.waitFor(() -> AppFlow.showing("初始化AI算法引擎失败，请重启应用试试~"));
        // Its cancel button closes the screen.
        AppFlow.tap(seg.getString(R.string.string_7f1100b4));
        assertTrue(seg.isFinishing());
    }

    @Test
    public void signedOutTheIntroOpensTheLoginInsteadOfThePicker() {
        // No login call here, so the intro sees a signed-out user.
        ImageSegHandPreActivity pre = launch(openTool(AppFlow.main(), "3-12"));
        pre.findViewById(R.id.to_photo).performClick();
        assertEquals(LoginActivity.class.getName(), next(pre).getComponent().getClassName());
    }
}
