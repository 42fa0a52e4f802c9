/*
 * Drives the 3-5 colour tool through a menu export. export picks a red picture, keeps the screen's
 * colour list in colors once a reddish entry appears, and opens the export screen for the chosen
 * menu item. It then waits for the preview and saves. The card test checks for a 1080-wide image
 * holding the picture and a row of colour blocks that match colors in order.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageColorfulExportCardActivityTest {

    /** The colours the colour card screen lists for the picked picture. */
    static List<Integer> colors;

    /** Picks a red picture (black top-left quarter) on the colour card, exports by the menu item, saves. */
    static Bitmap export(int menuItem) {
        AppFlow.image("a.png", 200, 200, Color.rgb(230, 30, 30));
        ImageColorfulActivity colorful = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "3-5"));
        colorful.findViewById(R.id.pickCard).performClick();
        AppFlow.pick(AppFlow.launch(AppFlow.next(colorful)), 0);
        // colors is the adapter's live data list, so the wait below sees it change; it is static
        // so the test can still read it after export returns.
        colors = ((BaseQuickAdapter<Integer, ?>) ((RecyclerView) colorful.findViewById(R.id.recyclerView)).getAdapter()).getData();
        AppFlow.waitFor(() -> colors.stream().anyMatch(ImageColorfulExportCardActivityTest::reddish));
        colorful.onOptionsItemSelected(new RoboMenuItem(menuItem));
        ColorExportActivity screen = AppFlow.launch(AppFlow.next(colorful));
        ImageView preview = screen.findViewById(R.id.iv_preview);
        AppFlow.waitFor(() -> preview.getDrawable() != null);
        screen.findViewById(R.id.btn_save).performClick();
        // saved locates the PNG that btn_save wrote to the image directory.
        return BitmapFactory.decodeFile(AppFlow.saved(StoragePaths.getImageDir(), ".png").getPath());
    }

    static boolean reddish(int pixel) {
        return Math.abs(Color.red(pixel) - 230) < 12 && Color.green(pixel) < 45 && Color.blue(pixel) < 45;
    }

    @Test
    public void savesThePictureWithItsColourBlocks() {
        Bitmap card = export(R.id.menu_export_card);
        assertEquals(1080, card.getWidth());
        // (800, 800) falls in the red part of the picture, while (100, 100) lies in its black
        // top-left quarter.
        assertTrue(reddish(card.getPixel(800, 800)));
        assertEquals(Color.BLACK, card.getPixel(100, 100) | 0xFF000000);
        // 984 is the 1080 card width less two 48-pixel margins; with six colours, for example,
        // each block is 164 wide.
        int blockWidth = 984 / colors.size();
        for (int i = 0; i < colors.size(); i++) {
            // Each block is sampled at its centre; with six colours, block 0 is sampled at x = 48
            // + 82 = 130. The sample sits at y = 48 + 984 + 48 + 90, below the picture and a gap,
            // and full alpha is OR-ed into the listed colour before comparing.
            assertEquals(colors.get(i) | 0xFF000000, card.getPixel(48 + blockWidth * i + blockWidth / 2, 48 + 984 + 48 + 90));
        }
    }
}
