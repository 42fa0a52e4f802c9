/*
 * Runs the photo-wall split tool "1-3" on its six-tile layout and checks the saved JPEG tiles. A
 * 300 × 240 picture gives six 100-pixel squares and no seventh, and a photo with EXIF orientation
 * 6 is cut from its upright 240 × 300 form. splitSixTiles is shared by both tests and must run
 * after the picture exists.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageQQSplitActivityTest {

    @Test
    public void photoWallSplitSavesSixSquareTiles() {
        image("q.png", 300, 240, Color.RED);
        splitSixTiles();
        String dir = StoragePaths.getImageDir();
        assertEquals(6, AppFlow.filesIn(dir, ".jpg").size());
        Bitmap first = BitmapFactory.decodeFile(dir + "/q_1.jpg");
        assertEquals(100, first.getWidth());
        assertEquals(100, first.getHeight());
        assertTrue(Color.red(first.getPixel(10, 10)) < 30);
        assertTrue(Color.red(BitmapFactory.decodeFile(dir + "/q_6.jpg").getPixel(50, 50)) > 220);
        // File.length returns 0 for a file that does not exist, so this confirms there is no
        // seventh tile.
        assertTrue(new File(dir, "q_7.jpg").length() == 0);
    }

    @Test
    public void aSidewaysCameraPhotoIsCutUpright() throws Exception {
        ExifInterface exif = new ExifInterface(AppFlow.photo("r.jpg", 300, 240, Color.RED).getPath());
        // EXIF orientation 6 marks the stored pixels as needing a 90° clockwise turn to stand
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        splitSixTiles();
        // Upright the photo is 240x300: three 80-pixel tiles fill its width.
        Bitmap first = BitmapFactory.decodeFile(StoragePaths.getImageDir() + "/r_1.jpg");
        assertEquals(80, first.getWidth());
        assertEquals(80, first.getHeight());
    }

    /** Picks the only picture for the six-tile wall and saves its tiles. */
    private static void splitSixTiles() {
        ImageQQSplitTypeActivity type = launch(openTool(AppFlow.main(), "1-3"));
        // The first card is the six-tile wall.
        Taps.click(type.findViewById(R.id.view_pager), type.getString(2131821116));
        ImageQQSplitActivity split = launch(pick(launch(next(type)), 0));

        // The action_share item starts saving. The dialog entry chosen next picks where the tiles
        // go.
        split.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Taps.inDialog(split.getString(2131820835));
        // Saving is asynchronous; the test waits for the dialog that follows it.
        AppFlow.waitFor(() -> Taps.dialogShows(split.getString(2131821104)));
    }
}
