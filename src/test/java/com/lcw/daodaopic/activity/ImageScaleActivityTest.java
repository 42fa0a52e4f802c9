/*
 * Opens the scale tool "5-2" on an 800 × 600 green picture and runs it through confirm. It checks
 * output sizes for fixed width and height, for percentage, and for one side with the ratio switch.
 * It also checks the toast and the lack of any next screen when one side is missing without the
 * ratio switch, or when the width overflows.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class ImageScaleActivityTest {

    /**
     * A field, because the waitFor lambda in run assigns it.
     */
    private Intent result;

    private ImageScaleActivity open() {
        image("a.jpg", 800, 600, Color.GREEN);
        return launch(pick(launch(openTool(AppFlow.main(), "5-2")), 0));
    }

    /**
     * Confirms, polls until the result screen's intent appears and checks its target. It then
     * decodes the first path in "COMPRESS_IMAGE_LIST".
     */
    private Bitmap run(ImageScaleActivity screen) {
        screen.findViewById(R.id.bt_confirm).performClick();
        AppFlow.waitFor(() -> (result = AppFlow.next(screen)) != null);
        assertEquals(ImageBatchActionResultActivity.class.getName(), result.getComponent().getClassName());
        List<String> out = GsonUtil.gsonToList(result.getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
        return BitmapFactory.decodeFile(out.get(0));
    }

    @Test
    public void scaleToAWidthAndHeightStretchesTheImage() {
        ImageScaleActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_width)).setText("300");
        ((EditText) screen.findViewById(R.id.et_height)).setText("300");
        Bitmap bitmap = run(screen);
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        // A pixel near the far corner is still pure green, so the stretched picture fills the full
        // 300 × 300.
        int pixel = bitmap.getPixel(250, 250);
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void scaleByPercentHalvesBothSides() {
        ImageScaleActivity screen = open();
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tl_tab)).getTabAt(1).select();
        // One plus tap and one minus tap leave the percentage where tab 1 starts it. The 400 × 300
        // output from 800 × 600 shows that value is 50 %.
        screen.findViewById(R.id.bt_zoom_plus).performClick();
        screen.findViewById(R.id.bt_zoom_reduce).performClick();
        Bitmap bitmap = run(screen);
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void oneSideOnlyScalesWithTheRatioSwitchAndIsRefusedWithout() {
        ImageScaleActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_width)).setText("200");
        // Only a width is typed, so with the ratio switch off the confirm is refused.
        screen.findViewById(R.id.bt_confirm).performClick();
        AppFlow.idle();
        assertEquals("请输入正确的宽和高", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.next(screen));
        screen.findViewById(R.id.rl_ratio).performClick();
        // With the ratio switch on, the height follows the 4:3 source: 200 × 600 / 800 = 150.
        Bitmap bitmap = run(screen);
        assertEquals(200, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    @Test
    public void aWidthTooLongForANumberIsRefused() {
        ImageScaleActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_width)).setText("99999999999");
        ((EditText) screen.findViewById(R.id.et_height)).setText("300");
        screen.findViewById(R.id.bt_confirm).performClick();
        AppFlow.idle();
        assertEquals("请输入正确的宽和高", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.next(screen));
    }
}
