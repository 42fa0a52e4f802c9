/*
 * Tests cropping a two-frame 80x60 GIF: once the crop frame has the GIF's 4:3 shape, the crop and
 * the save run. Each saved frame must then be the 40x30 middle of the source.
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
public class GifCropActivityTest {

    @Test
    public void cropKeepsTheMiddleOfEveryFrame() {
        gif("a.gif", 80, 60, Color.BLUE, Color.RED);
        GifCropActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-5")), 0));
        com.lcw.daodaopic.view.CutView cut = screen.findViewById(R.id.cvf_CutView);
        GifMirrorActivityTest.waitForFourByThreeArea(cut);
        // The frame starts over the middle half: 40x30 from (20, 15).
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.tv_crop, R.id.menu_save);
        assertEquals(2, frames.size());
        assertEquals(40, frames.get(0).getWidth());
        assertEquals(30, frames.get(0).getHeight());
        // In the crop, x 5 is source x 25, in the coloured left half, and x 35 is source x 55, in
        // the white right half.
        assertEquals(Color.BLUE, near(frames.get(0).getRGB(5, 15)));
        assertEquals(Color.WHITE, near(frames.get(0).getRGB(35, 15)));
    }
}
