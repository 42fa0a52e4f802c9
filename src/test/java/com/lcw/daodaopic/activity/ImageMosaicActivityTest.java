/*
 * Tests the mosaic tool, tag 3-3, on one picked 200x200 white picture. The first test drags a box
 * over the whole view, undoes it and drags again. It then saves a compressed copy and uses
 * blurredEdge to check that the saved picture, 200 wide, has turned grey somewhere along its
 * diagonal. The second test checks that saving at original size sends a guest to login and sends
 * the signed-in test user to OpenVipActivity, with no file written.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.mosaic.MosaicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageMosaicActivityTest {

    private ImageMosaicActivity open() {
        image("a.png", 200, 200, Color.WHITE);
        return launch(pick(launch(openTool(AppFlow.main(), "3-3")), 0));
    }

    @Test
    public void aDraggedBoxIsBlurredInTheSavedPicture() {
        ImageMosaicActivity mosaic = open();
        MosaicView view = mosaic.findViewById(R.id.mosaicView);
        // The drag itself is the wait condition, so it is retried until it returns true, once the
        // view is ready.
        waitFor(() -> drag(view, 0, 0, view.getWidth(), view.getHeight()));
        // Undo and then a second drag show the view still takes strokes after undo; the saved
        // result comes from the second drag.
        mosaic.findViewById(R.id.layout_undo).performClick();
        drag(view, 0, 0, view.getWidth(), view.getHeight());
        mosaic.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        clickInDialog(mosaic.getString(R.string.compressed_image));
        Bitmap saved = BitmapFactory.decodeFile(saved(StoragePaths.getImageDir(), ".jpg").getPath());
        assertEquals(200, saved.getWidth());
        assertTrue(blurredEdge(saved));
    }

    /** Whether the edge of the black square (top-left quarter) on white has turned grey somewhere. */
    static boolean blurredEdge(Bitmap bitmap) {
        // Walks the diagonal (i, i) from one eighth to half the width, 25 to 99 for a 200-wide
        // picture. A red channel strictly between 40 and 215 counts as grey, so pure black or
        // white pixels never match.
        for (int i = bitmap.getWidth() / 8; i < bitmap.getWidth() / 2; i++) {
            int red = Color.red(bitmap.getPixel(i, i));
            if (red > 40 && red < 215) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theOriginalSizeSaveStaysBehindSignInAndVip() {
        helper.UserManager.logout();
        ImageMosaicActivity mosaic = open();
        mosaic.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // firstInDialog is used because the option's text can appear in more than one view of the
        // dialog.
        firstInDialog(mosaic.getString(R.string.original_image));
        assertEquals(LoginActivity.class.getName(), next(mosaic).getComponent().getClassName());
        // After sign-in, the same choice leads to the VIP screen instead of login.
        signIn();
        mosaic.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        firstInDialog(mosaic.getString(R.string.original_image));
        assertEquals(OpenVipActivity.class.getName(), next(mosaic).getComponent().getClassName());
        mosaic.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The VIP original-size entry also leads to the VIP screen.
        firstInDialog(mosaic.getString(R.string.vip_original_image));
        assertEquals(OpenVipActivity.class.getName(), next(mosaic).getComponent().getClassName());
        // None of the refused saves may leave a file behind.
        assertTrue(filesIn(StoragePaths.getImageDir(), ".jpg").isEmpty());
    }

    /** Clicks the first view showing the text in the latest dialog (the list entry, not the title). */
    private static void firstInDialog(String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws if no view in the dialog shows the text, which fails the test. idle
        // then runs the posted work the click started.
        found.get(0).performClick();
        com.lcw.daodaopic.AppFlow.idle();
    }
}
