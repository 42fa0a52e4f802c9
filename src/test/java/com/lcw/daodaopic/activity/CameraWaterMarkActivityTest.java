/*
 * Tests the camera watermark tool. With two green pictures picked, saving must write one JPEG at
 * the source size whose lower left holds white watermark text and whose lower right stays green. A
 * picked file that is not a picture must close the screen with the failure toast.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class CameraWaterMarkActivityTest {

    @Test
    public void theSavedPictureCarriesTheWatermarkAtItsBottomLeft() {
        image("a.png", 400, 300, Color.GREEN);
        image("b.png", 400, 300, Color.GREEN);
        // Both pictures are ticked, yet the save below is still expected to write exactly one
        // JPEG.
        CameraWaterMarkActivity mark = launch(pick(launch(openTool(AppFlow.main(), "3-2")), 0, 1));
        ImageView preview = mark.findViewById(R.id.iv_image);
        AppFlow.waitFor(() -> preview.getDrawable() != null);
        AppFlow.layout(mark.getWindow().getDecorView());
        mark.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        List<File> saved = AppFlow.filesIn(StoragePaths.getImageDir(), ".jpeg");
        assertEquals(1, saved.size());
        Bitmap out = BitmapFactory.decodeFile(saved.get(0).getPath());
        assertEquals(400, out.getWidth());
        assertEquals(300, out.getHeight());
        // White text in the lower left, the picture's own green in the lower right.
        assertTrue(whitish(out, 0, out.getHeight() / 2, out.getWidth() / 2, out.getHeight()));
        // Only the right quarter of the lower half is checked, which leaves room for text that
        // runs past the middle.
        assertTrue(!whitish(out, out.getWidth() * 3 / 4, out.getHeight() / 2, out.getWidth(), out.getHeight()));
    }

    @Test
    public void aPickedFileThatIsNoPictureIsReportedAndTheScreenCloses() throws Exception {
        // image writes a valid picture whose bytes are then overwritten, so the file keeps its
        // .jpg name and its place in the picker but cannot be decoded.
        Files.write(image("bad.jpg", 40, 40, Color.GREEN).toPath(), "not a picture".getBytes());
        CameraWaterMarkActivity mark = launch(pick(launch(openTool(AppFlow.main(), "3-2")), 0));
        AppFlow.waitFor(mark::isFinishing);
        assertEquals(mark.getString(R.string.toast_get_images_failed), AppFlow.toast());
    }

    /**
     * Returns true at the first pixel in [left, right) by [top, bottom) whose red, green and blue
     * all exceed 200. A green pixel (0, 255, 0), for example, fails on red and blue. Empty ranges
     * return false.
     */
    private static boolean whitish(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) {
                    return true;
                }
            }
        }
        return false;
    }
}
