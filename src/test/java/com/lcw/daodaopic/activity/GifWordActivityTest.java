/*
 * Tests adding text to a GIF. The screen is started through GifWordActivity.start with a file
 * path, and the text is added and saved. Each saved frame must have dark pixels just below and
 * right of the view's middle. When the file cannot be read, adding shows the error toast, and
 * saving then shows the params warning and writes nothing.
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class GifWordActivityTest {

    @Test
    public void addedTextIsDrawnOnEveryFrameAtTheViewsMiddle() {
        File input = gif("a.gif", 480, 360, Color.RED, Color.BLUE);
        android.app.Activity main = AppFlow.main();
        GifWordActivity.start(main, input.getPath());
        GifWordActivity screen = launch(next(main));
        android.view.View view = screen.findViewById(R.id.giv_image);
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.tv_add_word, R.id.action_save);
        assertEquals(2, frames.size());
        for (BufferedImage frame : frames) {
            // Counts black pixels in the 40x16 box below and right of the centre; more than 10 of
            // its 640 pixels must be black, which red, blue or white pixels alone never give.
            int dark = 0;
            for (int i = x; i < x + 40; i++) {
                for (int j = y; j < y + 16; j++) {
                    dark += near(frame.getRGB(i, j)) == Color.BLACK ? 1 : 0;
                }
            }
            assertTrue("dark pixels " + dark, dark > 10);
        }
    }

    @Test
    public void savingAfterAFailedAddWarnsAndSavesNothing() throws Exception {
        File input = gif("a.gif", 48, 36, Color.RED);
        // Overwriting the GIF's bytes keeps the path valid but leaves nothing to decode.
        Files.write(input.toPath(), "not a picture".getBytes());
        android.app.Activity main = AppFlow.main();
        GifWordActivity.start(main, input.getPath());
        GifWordActivity screen = launch(next(main));
        screen.findViewById(R.id.tv_add_word).performClick();
        waitForToast(screen.getString(R.string.toast_gif_action_error));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(screen.getString(R.string.toast_gif_rotate_params), toast());
        assertTrue(filesIn(StoragePaths.getImageDir(), ".gif").isEmpty());
    }
}
