/*
 * Tests the photo watermark tool reached through tag "3-6". It covers signed-in local saving of
 * two photos, each with a white caption strip joined below. It also covers closing with a toast
 * when started without pictures, the login screen when saving signed out, and the VIP page for the
 * full-size save. A last test covers how an exposure time of 0.001 s is captioned. The dark helper
 * looks for any pixel with a low red channel in a rectangle.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class LeiCaWaterMarkActivityTest {

    /** 3-6: two picked photos are each saved with a white caption strip joined below them. */
    @Test
    public void eachPickedPhotoIsSavedWithItsCaptionStripBelow() {
        image("a.png", 400, 300, Color.GREEN);
        image("b.png", 400, 300, Color.GREEN);
        // Picks 0 and 1 pass both green pictures to the tool in one go.
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0, 1));
        AppFlow.signIn();
        leica.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        AppFlow.clickInDialog(leica.getString(R.string.text_save_to_folder_local));
        // Saving runs asynchronously; the wait ends when both JPEGs exist.
        AppFlow.waitFor(() -> AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").size() == 2);

        for (File file : AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg")) {
            Bitmap out = BitmapFactory.decodeFile(file.getPath());
            // Each output keeps the 400-pixel photo width; height over 310 means a strip of more
            // than 10 pixels was added under the 300-pixel photo.
            assertEquals(400, out.getWidth());
            assertTrue(out.getHeight() > 310);
            // (300,150) lies in the photo area, which stays green.
            assertEquals(Color.GREEN, AppFlow.near(out.getPixel(300, 150)));
            // The strip's vertical middle: for example, height 400 gives y = (300+400)/2 = 350, at
            // x 200.
            assertEquals(Color.WHITE, AppFlow.near(out.getPixel(200, (300 + out.getHeight()) / 2)));
            // Searches x 0–59 and y from 304 to the bottom, just under the photo, for caption
            // text.
            assertTrue("the model in dark letters at the strip's left", dark(out, 0, 304, 60, out.getHeight()));
        }
    }

    @Test
    public void withoutPicturesTheScreenSaysSoAndCloses() {
        // Sets up the server the app expects, though no pictures are passed in this test.
        AppFlow.server();
        // An intent with no picked pictures; the screen must toast and finish straight away.
        LeiCaWaterMarkActivity leica = launch(new Intent(RuntimeEnvironment.getApplication(), LeiCaWaterMarkActivity.class));
        assertTrue(leica.isFinishing());
        assertEquals(leica.getString(R.string.tip_empty_file), AppFlow.toast());
    }

    @Test
    public void savingSignedOutOpensTheLogin() {
        image("a.png", 400, 300, Color.GREEN);
        // No sign-in, so the save menu should start the login screen instead of a dialog.
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0));
        leica.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertEquals(LoginActivity.class.getName(), AppFlow.next(leica).getComponent().getClassName());
    }

    /** The full-size saves are for members: the stand-in account is none, so the VIP page opens. */
    @Test
    public void theFullSizeSaveStaysBehindTheVipGate() {
        image("a.png", 400, 300, Color.GREEN);
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0));
        AppFlow.signIn();
        // Signed in but not a member, the tip line shows this text.
        assertEquals(leica.getString(R.string.text_tip_water4), ((TextView) leica.findViewById(R.id.tipText)).getText().toString());
        leica.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        AppFlow.clickInDialog(leica.getString(R.string.text_save_to_original_size));

        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(leica).getComponent().getClassName());
        // Besides the VIP page, a toast explains the limit, and no JPEG is written.
        assertEquals(leica.getString(R.string.text_cloud_storage_length_limit), AppFlow.toast());
        assertTrue(AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").isEmpty());
    }

    @Test
    public void aThousandthOfASecondIsCaptionedAsOneThousandth() throws Exception {
        // photo writes a real JPEG so that EXIF attributes can be saved into it; 0.001 is the
        // exposure time in seconds.
        ExifInterface exif = new ExifInterface(AppFlow.photo("a.jpg", 400, 300, Color.GREEN).getPath());
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.001");
        exif.saveAttributes();
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0));
        String params = ((TextView) leica.findViewById(R.id.paramsText)).getText().toString();
        // The spaces around 1/1000 make sure the value stands as a whole token in the parameter
        // line.
        assertTrue(params, params.contains(" 1/1000 "));
    }

    /**
     * Scans rows top to bottom-1 and columns left to right-1; returns true at the first pixel with
     * red below 100, false if none, including an empty rectangle.
     */
    private static boolean dark(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
