/*
 * Tests the picture-to-GIF screen, reached through GifMirrorActivityTest.viaMenu with a red and a
 * blue 400x300 picture picked in that order. Before each test, open waits for the loading dialog
 * to close and then signs in. Exporting at the default setting writes one frame per picture at
 * 480x360. Moving the resolution seek bar to 4 leads instead to the membership screen, and no GIF
 * is written.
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
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Image2GifActivityTest {

    private static Image2GifActivity open() {
        image("a.png", 400, 300, Color.RED);
        image("b.png", 400, 300, Color.BLUE);
        Image2GifActivity screen = GifMirrorActivityTest.viaMenu(R.id.gif_image2gif, 0, 1);
        // The latest dialog is the one shown while the pictures load, and the screen is used only
        // once it has closed.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        AppFlow.signIn();
        return screen;
    }

    @Test
    public void exportsOneFramePerPictureAt480Wide() {
        Image2GifActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        List<BufferedImage> frames = gifFrames(saved(StoragePaths.getImageDir(), ".gif"));
        assertEquals(2, frames.size());
        assertEquals(480, frames.get(0).getWidth());
        // The 4:3 pictures are scaled to 480 wide, so 300 * 480 / 400 gives 360 high.
        assertEquals(360, frames.get(0).getHeight());
        // Frame colours are compared through near, since GIF encoding may shift them slightly;
        // (240, 300) lies inside the 480x360 frame, and the frames follow pick order.
        assertEquals(Color.RED, near(frames.get(0).getRGB(240, 300)));
        assertEquals(Color.BLUE, near(frames.get(1).getRGB(240, 300)));
    }

    @Test
    public void higherResolutionStaysBehindTheVipGate() {
        Image2GifActivity screen = open();
        ((android.widget.SeekBar) screen.findViewById(R.id.seek_resolution)).setProgress(4);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(OpenVipActivity.class.getName(), next(screen).getComponent().getClassName());
        // No .gif is written to the image directory when export is refused.
        assertEquals(0, filesIn(StoragePaths.getImageDir(), ".gif").size());
    }
}
