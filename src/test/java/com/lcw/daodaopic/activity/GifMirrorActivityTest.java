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
public class GifMirrorActivityTest {

    @Test
    public void horizontalMirrorSavesTheFlippedGif() {
        gif("a.gif", 80, 60, Color.RED, Color.BLUE, Color.GREEN);
        GifMirrorActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-9")), 0));
        List<BufferedImage> frames = runAndSave(screen, R.id.gif_mirror_h, R.id.menu_save_compose);
        assertEquals(3, frames.size());
        assertEquals(80, frames.get(0).getWidth());
        // The red half is now on the right.
        assertEquals(Color.WHITE, near(frames.get(0).getRGB(10, 30)));
        assertEquals(Color.RED, near(frames.get(0).getRGB(70, 30)));
        // The result dialog names the saved file.
        String path = saved(StoragePaths.getImageDir(), ".gif").getAbsolutePath();
        java.util.ArrayList<android.view.View> naming = new java.util.ArrayList<>();
        waitFor(() -> {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                    .findViewsWithText(naming, path, android.view.View.FIND_VIEWS_WITH_TEXT);
            return !naming.isEmpty();
        });
    }

    /**
     * The screen sets the frame's area from another thread once it has read the GIF: waits until
     * the area has the GIF's 4:3 shape.
     */
    static void waitForFourByThreeArea(com.lcw.daodaopic.view.CutView cut) {
        // Allows small rounding: 80x60 gives 240 on both sides, and a difference up to 7 still
        // passes.
        waitFor(() -> cut.getRectHeight() > 0
                && Math.abs(cut.getRectWidth() * 3 - cut.getRectHeight() * 4) < 8);
    }

    /** Taps the tool's button, waits for ffmpeg, saves through the menu and reads the saved GIF. */
    static List<BufferedImage> runAndSave(android.app.Activity screen, int button, int saveItem) {
        screen.findViewById(button).performClick();
        // The progress dialog closes once ffmpeg is done. Only then is there a result to save.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        screen.onOptionsItemSelected(new RoboMenuItem(saveItem));
        return gifFrames(saved(StoragePaths.getImageDir(), ".gif"));
    }

    /** Opens a tool through the GIF-tools menu's entry and the picker (ticking the positions). */
    static <T extends android.app.Activity> T viaMenu(int entry, int... positions) {
        // Opens the main screen first. The menu screen is then built on its own.
        AppFlow.main();
        GifTypeActivity menu = org.robolectric.Robolectric.buildActivity(GifTypeActivity.class).setup().get();
        menu.findViewById(entry).performClick();
        // The menu's tap starts the picker. The picker's choice then starts the tool.
        return launch(pick(launch(next(menu)), positions));
    }
}
