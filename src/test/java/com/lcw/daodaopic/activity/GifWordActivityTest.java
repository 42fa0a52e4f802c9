package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.gif;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifWordActivityTest {

    private static GifWordActivity open(File gif) {
        Activity main = AppFlow.main();
        GifWordActivity.start(main, gif.getPath());
        return AppFlow.launch(AppFlow.next(main));
    }

    @Test
    public void addedTextIsDrawnOnEveryFrameAtTheViewsMiddle() {
        GifWordActivity screen = open(gif("a.gif", 480, 360, Color.RED, Color.BLUE));
        View view = screen.findViewById(R.id.giv_image);
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.tv_add_word, R.id.action_save);
        assertEquals(2, frames.size());
        for (BufferedImage frame : frames) {
            int dark = 0;
            for (int i = x; i < x + 40; i++) {
                for (int j = y; j < y + 16; j++) {
                    dark += AppFlow.near(frame.getRGB(i, j)) == Color.BLACK ? 1 : 0;
                }
            }
            assertTrue("dark pixels " + dark, dark > 10);
        }
    }

    @Test
    public void savingBeforeAddingTextOnlyWarns() {
        GifWordActivity screen = open(gif("a.gif", 80, 60, Color.RED));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppFlow.waitForToast(screen.getString(R.string.toast_gif_rotate_params));
    }
}
