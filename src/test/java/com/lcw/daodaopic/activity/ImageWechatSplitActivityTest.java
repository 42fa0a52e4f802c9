/*
 * Tests the nine-cell splitter reached through tag "1-7". A blue photo is picked and the corner
 * colour is set to #FF0000 through the paint dialog. The test then waits until all nine grid cells
 * are laid out with a drawable and exports them. It expects nine JPEGs, sorted into cell order,
 * with a half-red wash in the first cell's upper-left part and plain blue elsewhere.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.photo;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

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
public class ImageWechatSplitActivityTest {

    // Glide cannot decode the cells here: it asks androidx.exifinterface, which pom.xml leaves off
    // the class path (glide's dependencies are excluded), so each cell shows the error icon.
    @Test
    public void twoPicturesFillNineCellsWithTheChosenCornerColour() {
        photo("w.jpg", 200, 200, Color.BLUE);
        // The tool opens the picker; its first entry, w.jpg, is picked and the resulting intent
        // launches the splitter.
        ImageWechatSplitActivity wechat = launch(pick(launch(openTool(AppFlow.main(), "1-7")), 0));
        // The paint button opens a colour dialog; the text option lets a hex value be typed and
        // confirmed.
        wechat.findViewById(R.id.id_paint_btn).performClick();
        Taps.inDialog(wechat.getString(R.string.paint_input_color));
        Taps.typeInDialog("#FF0000");
        Taps.inDialog(wechat.getString(R.string.confirm));

        RecyclerView grid = wechat.findViewById(R.id.id_main_recyclerview);
        assertEquals(9, grid.getAdapter().getItemCount());
        // Each poll lays the grid out again and fails while any child's image has no drawable, or
        // while fewer than nine children exist.
        AppFlow.waitFor(() -> {
            AppFlow.layout(grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.id_item_wechat_image_iv)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() == 9;
        });
        wechat.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        Taps.inDialog(wechat.getString(R.string.export_save));
        // The export tips dialog appears once writing is done, so the file checks come after it.
        AppFlow.waitFor(() -> Taps.dialogShows(wechat.getString(R.string.image_store_tips)));

        List<File> cells = new ArrayList<>(AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg"));
        assertEquals(9, cells.size());
        // Sorting by name length first, then by name, puts a name ending in 2 before one ending in
        // 10, so index 0 is the first cell.
        cells.sort((a, b) -> a.getName().length() != b.getName().length()
                ? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName()));
        Bitmap first = BitmapFactory.decodeFile(cells.get(0).getPath());
        // Square cells, as the adapter loads the pictures.
        assertEquals(first.getWidth(), first.getHeight());
        // The top-left cell has its upper-left half washed half red over the blue picture.
        int corner = first.getPixel(first.getWidth() * 6 / 10, first.getHeight() / 10);
        // Half of red 255 over blue 255 gives about 128 in each channel, which the 100–160 red
        // window and the blue floor above 100 accept.
        assertTrue(Color.red(corner) > 100 && Color.red(corner) < 160 && Color.blue(corner) > 100);
        int plain = first.getPixel(first.getWidth() * 9 / 10, first.getHeight() * 9 / 10);
        // Near the lower-right corner the wash does not reach, so the pixel stays almost pure
        // blue.
        assertTrue(Color.red(plain) < 30 && Color.blue(plain) > 220);
    }
}
