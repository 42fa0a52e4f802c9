/*
 * Drives the custom split tool (tags "1-2" and "1-6") from the main screen. It checks that a 2 × 3
 * grid writes six equal tiles into one new folder, that a file which is not a picture shows no
 * preview, and that an empty rows field with one column is refused with no folder made.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.photo;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageCustomSplitActivityTest {

    /**
     * Makes a 300 × 200 photo and opens the split screen for the given tool tag. It waits until
     * the preview has a drawable, enters rows and columns, starts the split and chooses the
     * new-folder option in the dialog.
     */
    private ImageCustomSplitActivity open(String tag, String rows, String cols) {
        photo("c.jpg", 300, 200, Color.BLUE);
        ImageCustomSplitActivity split = launch(pick(launch(openTool(AppFlow.main(), tag)), 0));
        // The preview loads asynchronously, and the typed values are entered only after it has a
        // drawable.
        AppFlow.waitFor(() -> ((ImageView) split.findViewById(R.id.image_view)).getDrawable() != null);
        ((EditText) split.findViewById(R.id.edit_view)).setText(rows);
        ((EditText) split.findViewById(R.id.edit_view2)).setText(cols);
        split.onOptionsItemSelected(new RoboMenuItem(R.id.start_action));
        Taps.inDialog(split.getString(R.string.selecte_new_dir));
        return split;
    }

    @Test
    public void twoRowsThreeColumnsGiveSixPieces() {
        ImageCustomSplitActivity split = open("1-2", "2", "3");
        AppFlow.waitFor(() -> Taps.dialogShows(split.getString(R.string.jigsaw_tips1)));
        File[] folders = new File(StoragePaths.getImageDir()).listFiles(File::isDirectory);
        assertEquals(1, folders.length);
        assertEquals(6, folders[0].list().length);
        Bitmap first = BitmapFactory.decodeFile(new File(folders[0], "c_1.jpg").getPath());
        // 300 pixels across three columns and 200 pixels down two rows give 100 × 100 per tile.
        assertEquals(100, first.getWidth());
        assertEquals(100, first.getHeight());
        // The first and sixth tiles are told apart by their blue channel, below 30 and above 220.
        assertTrue(Color.blue(first.getPixel(10, 10)) < 30);
        assertTrue(Color.blue(BitmapFactory.decodeFile(new File(folders[0], "c_6.jpg").getPath()).getPixel(50, 50)) > 220);
    }

    @Test
    public void typingRowsForAFileThatIsNoPictureDrawsNothing() throws Exception {
        // The file is created first so the picker lists it, then overwritten with text so that
        // decoding it fails.
        Files.write(photo("c.jpg", 300, 200, Color.BLUE).toPath(), "not a picture".getBytes());
        ImageCustomSplitActivity split = launch(pick(launch(openTool(AppFlow.main(), "1-2")), 0));
        ((EditText) split.findViewById(R.id.edit_view)).setText("2");
        // Typing a row count on its own leaves the preview empty because the file cannot be
        // decoded.
        assertNull(((ImageView) split.findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void oneByOneIsRefused() {
        ImageCustomSplitActivity split = open("1-6", "", "1");
        assertEquals(split.getString(R.string.image_custom_split_tip5), ShadowToast.getTextOfLatestToast());
        // The refusal happens before any output folder is created.
        assertEquals(0, new File(StoragePaths.getImageDir()).listFiles(File::isDirectory).length);
    }
}
