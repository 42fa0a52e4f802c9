/*
 * Tests reversing a GIF: red, green and blue frames go through the tool's button and the save, and
 * the saved GIF must have three frames with blue first and red last.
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
public class GifBackActivityTest {

    @Test
    public void reverseSavesTheFramesBackToFront() {
        gif("a.gif", 40, 30, Color.RED, Color.GREEN, Color.BLUE);
        GifBackActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-8")), 0));
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.back_layout, R.id.save_menu);
        assertEquals(3, frames.size());
        // (5, 15) lies in the left half, which carries each frame's colour, while the right half
        // is white.
        assertEquals(Color.BLUE, near(frames.get(0).getRGB(5, 15)));
        assertEquals(Color.RED, near(frames.get(2).getRGB(5, 15)));
    }
}
