/*
 * Tests the picture-split tool reached through tag "1-1". openNineGrid picks the nine-tile option
 * on the choose screen, goes through the picker and waits until the split screen's grid holds nine
 * cells. From there, one test splits everything and checks the nine saved PNG tiles. The other
 * taps the middle tile while signed out and expects the login screen.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.filesIn;
import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;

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
import java.util.ArrayList;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageSplitActivityTest {

    /**
     * Shared set-up: a 300x300 red PNG, the nine-tile choice, the first picker entry, and a wait
     * for all nine grid cells.
     */
    private ImageSplitActivity openNineGrid() {
        image("a.png", 300, 300, Color.RED);
        ImageSplitChooseNumActivity choose = launch(openTool(AppFlow.main(), "1-1"));
        // Selects the nine-tile option in the view pager by its visible text.
        Taps.click(choose.findViewById(R.id.view_pager), choose.getString(R.string.splite_9));
        // The picker posts the pick; the choose screen opens the split with it.
        ImageSplitActivity split = launch(pick(launch(next(choose)), 0));
        RecyclerView grid = split.findViewById(R.id.recycler_view);
        // The grid fills asynchronously, so the test waits until it has exactly nine cells.
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() == 9);
        return split;
    }

    @Test
    public void nineGridSplitSavesNineTiles() {
        ImageSplitActivity split = openNineGrid();
        split.onOptionsItemSelected(new RoboMenuItem(R.id.start_split));
        // Chooses the option that saves all tiles at once from the dialog the start_split menu
        // opens.
        Taps.inDialog(split.getString(R.string.main_split_all));
        String dir = StoragePaths.getImageDir();
        // The success dialog marks the end of writing, so the file count is only checked after it
        // appears.
        AppFlow.waitFor(() -> Taps.dialogShows(split.getString(R.string.src_save_success)));
        assertEquals(9, filesIn(dir, ".png").size());

        List<File> tiles = new ArrayList<>(filesIn(dir, ".png"));
        // Sorting by name gives a fixed order, so index 0 and index 8 refer to the same tiles on
        // every run.
        tiles.sort((a, b) -> a.getName().compareTo(b.getName()));
        Bitmap first = BitmapFactory.decodeFile(tiles.get(0).getPath());
        // Each tile is expected at 720x720, larger than a third of the 300-pixel source.
        assertEquals(720, first.getWidth());
        assertEquals(720, first.getHeight());
        // The first tile is expected black near its corner, and the last tile red at its centre
        // (360,360).
        assertEquals(Color.BLACK, first.getPixel(10, 10));
        assertEquals(Color.RED, BitmapFactory.decodeFile(tiles.get(8).getPath()).getPixel(360, 360));
    }

    @Test
    public void expandingOneTileAsksASignedOutUserToSignIn() {
        ImageSplitActivity split = openNineGrid();
        RecyclerView grid = split.findViewById(R.id.recycler_view);
        AppFlow.layout(grid);
        // Position 4 is the middle cell of the 3x3 grid.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Runs pending main-thread work so that the started activity is recorded before next()
        // reads it.
        AppFlow.idle();
        assertEquals(LoginActivity.class.getName(), next(split).getComponent().getClassName());
    }
}
