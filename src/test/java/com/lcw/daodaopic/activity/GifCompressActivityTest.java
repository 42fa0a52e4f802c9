/*
 * Tests GIF compression: a four-frame 400x300 GIF is saved through the menu. The result must be
 * 280x210 and smaller on disk, and it must be followed by the start of the batch result screen.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class GifCompressActivityTest {

    @Test
    public void compressSavesASmallerGifAt70Percent() {
        File input = gif("a.gif", 400, 300, Color.RED, Color.GREEN, Color.BLUE, Color.BLACK);
        GifCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-6")), 0));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        File saved = saved(StoragePaths.getImageDir(), ".gif");
        // 280 = 400 x 0.7 and 210 = 300 x 0.7.
        assertEquals(280, gifFrames(saved).get(0).getWidth());
        assertEquals(210, gifFrames(saved).get(0).getHeight());
        assertTrue(saved.length() < input.length());
        // The one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable; the result screen starts some time after the save, so it is
        // polled for.
        android.content.Intent[] result = new android.content.Intent[1];
        waitFor(() -> (result[0] = next(screen)) != null);
        assertEquals(ImageBatchActionResultActivity.class.getName(), result[0].getComponent().getClassName());
    }
}
