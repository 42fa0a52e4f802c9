/*
 * Tests the first rotation of a two-frame 80x60 GIF: after the rotate button and the save, each
 * frame must be 60x80 and turned clockwise.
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

import java.awt.image.BufferedImage;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifRotateActivityTest {

    @Test
    public void firstTapTurnsTheGifAQuarterClockwise() {
        gif("a.gif", 80, 60, Color.RED, Color.BLUE);
        GifRotateActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-7")), 0));
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.gif_rotate, R.id.menu_save_compose);
        assertEquals(2, frames.size());
        // A quarter turn swaps width and height, so 80x60 becomes 60x80.
        assertEquals(60, frames.get(0).getWidth());
        assertEquals(80, frames.get(0).getHeight());
        // The red left half is now on top.
        assertEquals(Color.RED, near(frames.get(0).getRGB(30, 10)));
        assertEquals(Color.WHITE, near(frames.get(0).getRGB(30, 70)));
    }
}
