package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.gif;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.CutView;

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
        CutView cut = screen.findViewById(R.id.cut_view);
        AppFlow.waitFor(() -> cut.getRectWidth() > 0);
        // The box is the middle half (x 20..60): the red/white edge at x = 40 inside it is blended.
        List<BufferedImage> frames = GifMirrorActivityTest.runAndSave(screen, R.id.btn_add, R.id.menu_save);
        assertEquals(2, frames.size());
        assertEquals(80, frames.get(0).getWidth());
        int green = Color.green(frames.get(0).getRGB(39, 30));
        assertTrue("green " + green, green > 30 && green < 225);
        assertEquals(Color.RED, AppFlow.near(frames.get(0).getRGB(10, 30)));
        assertEquals(Color.WHITE, AppFlow.near(frames.get(0).getRGB(70, 30)));
    }
}
