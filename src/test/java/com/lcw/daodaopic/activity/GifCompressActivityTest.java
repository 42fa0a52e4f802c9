package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.gif;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class GifCompressActivityTest {

    @Test
    public void compressSavesASmallerGifAt70Percent() {
        File input = gif("a.gif", 400, 300, Color.RED, Color.GREEN, Color.BLUE, Color.BLACK);
        GifCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-6")), 0));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        File saved = AppFlow.saved(StoragePaths.getImageDir(), ".gif");
        List<BufferedImage> frames = AppFlow.gifFrames(saved);
        assertEquals(280, frames.get(0).getWidth());
        assertEquals(210, frames.get(0).getHeight());
        assertTrue(saved.length() < input.length());
        Intent[] result = new Intent[1];
        AppFlow.waitFor(() -> (result[0] = AppFlow.next(screen)) != null);
        assertEquals(ImageBatchActionResultActivity.class.getName(), result[0].getComponent().getClassName());
    }

    @Test
    public void fullScaleIsRefused() {
        gif("a.gif", 80, 60, Color.RED);
        GifCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-6")), 0));
        ((android.widget.SeekBar) screen.findViewById(R.id.sb_scale)).setProgress(100);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppFlow.waitForToast(screen.getString(R.string.tip_op_not_effect));
        assertEquals(null, AppFlow.next(screen));
    }
}
