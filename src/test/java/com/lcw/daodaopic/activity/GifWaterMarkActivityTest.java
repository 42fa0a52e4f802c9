/*
 * Tests the watermark-removal tool on a two-frame 80x60 GIF: once the box has the GIF's 4:3 shape,
 * the tool runs and the save follows. The saved frames must be blended only inside the box.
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
public class GifWaterMarkActivityTest {

    @Test
    public void theServersDelogoCommandBlursTheFramedBox() {
        gif("a.gif", 80, 60, Color.RED, Color.RED);
        GifWaterMarkActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-10")), 0));
        com.lcw.daodaopic.view.CutView cut = screen.findViewById(R.id.cut_view);
        GifMirrorActivityTest.waitForFourByThreeArea(cut);
        // The box is the middle half (x 20..60): the red/white edge at x = 40 inside it is blended.
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.btn_add, R.id.menu_save);
        assertEquals(2, frames.size());
        // Red has green 0 and white has green 255, so a green value between 30 and 225 at x 39
        // shows the two were mixed. x 10 and x 70 lie outside the box and must keep their colours.
        int green = Color.green(frames.get(0).getRGB(39, 30));
        assertTrue("green " + green, green > 30 && green < 225);
        assertEquals(Color.RED, near(frames.get(0).getRGB(10, 30)));
        assertEquals(Color.WHITE, near(frames.get(0).getRGB(70, 30)));
    }
}
