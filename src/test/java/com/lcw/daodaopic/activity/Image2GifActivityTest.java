package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Image2GifActivityTest {

    /** Two pictures picked through the GIF-tools menu's "images to GIF" entry, preview made. */
    private static Image2GifActivity open() {
        AppFlow.image("a.png", 400, 300, Color.RED);
        AppFlow.image("b.png", 400, 300, Color.BLUE);
        AppFlow.main();
        GifTypeActivity menu = Robolectric.buildActivity(GifTypeActivity.class).setup().get();
        menu.findViewById(R.id.gif_image2gif).performClick();
        Image2GifActivity screen = launch(pick(launch(AppFlow.next(menu)), 0, 1));
        AppFlow.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void exportsOneFramePerPictureAt480Wide() {
        Image2GifActivity screen = open();
        AppFlow.signIn();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        List<BufferedImage> frames = AppFlow.gifFrames(AppFlow.saved(StoragePaths.getImageDir(), ".gif"));
        assertEquals(2, frames.size());
        assertEquals(480, frames.get(0).getWidth());
        assertEquals(360, frames.get(0).getHeight());
        assertEquals(Color.RED, AppFlow.near(frames.get(0).getRGB(240, 300)));
        assertEquals(Color.BLUE, AppFlow.near(frames.get(1).getRGB(240, 300)));
    }

    @Test
    public void signedOutExportAsksForSignIn() {
        Image2GifActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }

    @Test
    public void higherResolutionStaysBehindTheVipGate() {
        Image2GifActivity screen = open();
        AppFlow.signIn();
        ((DiscreteSeekBar) screen.findViewById(R.id.seek_resolution)).setProgress(4);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
        assertEquals(0, AppFlow.filesIn(StoragePaths.getImageDir(), ".gif").size());
    }
}
