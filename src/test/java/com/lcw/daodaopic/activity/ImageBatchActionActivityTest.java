/*
 * Runs batch tools, chosen by tag from the main screen, on one picked picture and checks the files
 * they produce. Mirror, rotate, invert, sketch, old-photo, PNG conversion and quick compress all
 * go through run, which confirms the action and reads the output paths from the result screen's
 * intent. Rename is driven on its own, because it asks for a name instead. The pixel checks assume
 * that image draws a dark patch near the top-left of an otherwise single-colour picture, so flips
 * and turns can be seen by where that patch ends up.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class ImageBatchActionActivityTest {

    /** Opens the tool, picks the image, taps OK (then the choice, if given), confirms; the outputs. */
    private static List<String> run(String tag, String choice) {
        // The tool starts the picker, position 0 is picked, and the returned intent starts the
        // batch screen.
        ImageBatchActionActivity screen = launch(pick(launch(openTool(AppFlow.main(), tag)), 0));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        // idle lets the tapped action show its dialog before any dialog entry is clicked.
        AppFlow.idle();
        if (choice != null) {
            AppFlow.clickInDialog((CharSequence) choice);
        }
        AppFlow.clickInDialog((CharSequence) screen.getString(R.string.yes));
        Intent[] done = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, and the wait ends as
        // soon as the screen starts another activity.
        AppFlow.waitFor(() -> (done[0] = AppFlow.next(screen)) != null);
        assertEquals(ImageBatchActionResultActivity.class.getName(), done[0].getComponent().getClassName());
        // The output paths arrive as a JSON list of strings under COMPRESS_IMAGE_LIST.
        return GsonUtil.gsonToList(done[0].getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
    }

    private static Bitmap only(List<String> out) {
        // Each run picks a single picture, so exactly one output is expected before decoding.
        assertEquals(1, out.size());
        return BitmapFactory.decodeFile(out.get(0));
    }

    @Test
    public void mirrorFlipsTheImage() {
        image("a.jpg", 200, 100, Color.WHITE);
        Bitmap out = only(run("3-8", null));
        // In a 200-wide picture, mirroring moves the dark patch from x≈10 to x≈190, so the far
        // right reads black and the left reads white.
        assertEquals(Color.BLACK, AppFlow.near(out.getPixel(190, 10)));
        assertEquals(Color.WHITE, AppFlow.near(out.getPixel(10, 10)));
    }

    @Test
    public void rotateTurnsTheImageClockwise() {
        image("a.jpg", 200, 100, Color.WHITE);
        // The 90-degree turn is chosen by its dialog label.
        Bitmap out = only(run("3-11", "旋转90°"));
        assertEquals(100, out.getWidth());
        assertEquals(200, out.getHeight());
        // A clockwise turn makes the 200x100 picture 100x200 and carries the top-left patch to the
        // top-right, so (90, 10) reads black.
        assertEquals(Color.BLACK, AppFlow.near(out.getPixel(90, 10)));
    }

    @Test
    public void inverseInvertsTheColours() {
        image("a.jpg", 200, 100, Color.WHITE);
        Bitmap out = only(run("3-13", null));
        assertEquals(Color.WHITE, AppFlow.near(out.getPixel(10, 10)));
        // Inverting swaps patch and background: the dark corner at (10, 10) reads white, and the
        // white area at (150, 80) reads black.
        assertEquals(Color.BLACK, AppFlow.near(out.getPixel(150, 80)));
    }

    @Test
    public void sketchDrawsInGrey() {
        image("a.jpg", 200, 100, Color.rgb(200, 120, 40));
        int pixel = only(run("3-10", null)).getPixel(150, 80);
        // A grey pixel has near-equal channels, while the source (200, 120, 40) has red and blue
        // 160 apart, so a gap under 8 shows the colour was removed.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
    }

    @Test
    public void oldPhotoShiftsTheColours() {
        image("a.jpg", 200, 100, Color.rgb(200, 120, 40));
        Bitmap out = only(run("3-14", null));
        int shifted = 0;
        for (int x = 100; x < 120; x++) {
            for (int y = 50; y < 70; y++) {
                // Counts pixels in a 20x20 block, 400 in all, whose red fell below 180 while green
                // stayed above 110. The source has red 200 and green 120, and more than 300 pixels
                // must match.
                shifted += Color.red(out.getPixel(x, y)) < 180 && Color.green(out.getPixel(x, y)) > 110 ? 1 : 0;
            }
        }
        assertTrue(shifted > 300);
    }

    @Test
    public void formatConvertWritesPng() {
        image("a.jpg", 200, 100, Color.WHITE);
        // The output format is chosen by this dialog label.
        List<String> out = run("5-5", "output_format_png");
        assertTrue(out.get(0).endsWith(".png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.get(0), bounds);
        // Decoding only the bounds reads the MIME type and size without loading pixels, so the
        // file must really be PNG, not just named .png, and must keep the 200 width.
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(200, bounds.outWidth);
    }

    @Test
    public void quickCompressWritesAJpegOfTheImage() {
        image("a.jpg", 200, 100, Color.WHITE);
        List<String> out = run("5-9", null);
        assertTrue(out.get(0).endsWith(".jpg"));
        // only also asserts that there is a single output.
        assertEquals(200, only(out).getWidth());
    }

    @Test
    public void renameMovesThePickedFilesToTheNewName() {
        File source = image("a.jpg", 200, 100, Color.WHITE);
        launch(pick(launch(openTool(AppFlow.main(), "3-9")), 0));
        // Rename does not go through run. Its name dialog appears at once, and a first yes with an
        // empty name must give the empty-name toast.
        AppFlow.clickInDialog((CharSequence) "yes");
        assertEquals("toast_file_name_empty", ShadowToast.getTextOfLatestToast());
        AppFlow.typeInDialog("holiday");
        AppFlow.clickInDialog((CharSequence) "yes");
        File renamed = new File(helper.StoragePaths.getImageDir(), "holiday.jpg");
        AppFlow.waitFor(renamed::exists);
        assertEquals(200, BitmapFactory.decodeFile(renamed.getPath()).getWidth());
        // The new file keeps the content, still 200 wide, and the source file is gone, so the
        // picture was moved rather than copied.
        assertFalse(source.exists());
    }
}
