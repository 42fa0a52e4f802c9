/*
 * Checks the word-split tool. The choose screen opened by tool "1-4" leads through its splite_4
 * page to WordSplitActivity. Typing "ABCD" must fill the grid's adapter with one entry per
 * character, and confirming then saving must write four JPEGs. Each JPEG must be square, show the
 * teal background near its top-left corner, and contain at least one near-white pixel for the
 * drawn letter.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.filesIn;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class WordSplitActivityTest {

    @Test
    public void typedWordIsSavedAsOnePicturePerCharacter() {
        ImageSplitChooseNumActivity choose = launch(openTool(AppFlow.main(), "1-4"));
        Taps.click(choose.findViewById(R.id.view_pager), choose.getString(R.string.splite_4));
        WordSplitActivity word = launch(next(choose));
        word.findViewById(R.id.fab_text).performClick();
        Taps.typeInDialog("ABCD");
        Taps.inDialog(word.getString(R.string.base_ensure));
        RecyclerView grid = word.findViewById(R.id.rcv_word);
        AppFlow.layout(grid);
        assertEquals(List.of("A", "B", "C", "D"), ((com.lcw.daodaopic.adapter.SplitWordAdapter) grid.getAdapter()).getData());

        // Calls the menu handler directly with a RoboMenuItem carrying action_confirm, so no menu
        // needs to be shown.
        word.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        Taps.inDialog(word.getString(R.string.save_img));
        // The img_jump_tip dialog is taken as the sign that saving has ended; listing the files
        // before it could find fewer than four.
        AppFlow.waitFor(() -> Taps.dialogShows(word.getString(R.string.img_jump_tip)));
        List<File> saved = filesIn(StoragePaths.getImageDir(), ".jpg");
        assertEquals(4, saved.size());
        int background = word.getResources().getColor(R.color.teal_00897B);
        for (File file : saved) {
            Bitmap cell = BitmapFactory.decodeFile(file.getPath());
            assertEquals(cell.getWidth(), cell.getHeight());
            // Samples a tenth of the way in, e.g. (10, 10) in a 100 px cell, a point that is
            // expected to show background rather than the letter.
            assertTrue(near(background, cell.getPixel(cell.getWidth() / 10, cell.getHeight() / 10)));
            int white = 0;
            // Scans every second row and column, a quarter of the pixels; a single near-white
            // sample is enough to pass.
            for (int y = 0; y < cell.getHeight(); y += 2) {
                for (int x = 0; x < cell.getWidth(); x += 2) {
                    white += near(Color.WHITE, cell.getPixel(x, y)) ? 1 : 0;
                }
            }
            assertTrue(file.getName() + ": the letter is drawn", white > 0);
        }
    }

    /**
     * True when each of red, green and blue differs by less than 12, with alpha ignored: white
     * against 0xF5F5F5 differs by 10 per channel and passes, while against 0xF0F0F0 it differs by
     * 15 and fails.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }
}
