/*
 * Drives the wallpaper preview screen that tool "7-1" leads to. open walks from the main screen
 * through the wallpaper list to the preview and presses one button there. Each test then answers
 * the dialogs that button raises and checks that the resulting picture is 180 by 320 pixels: once
 * as the wallpaper recorded by WallpaperShadow, once as the JPEG saved in the image folder, and
 * once as the cropped file handed to HWallPaperActivity.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.WallpaperShadow;
import com.yalantis.ucrop.UCrop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class WallPaperPreActivityTest {

    /**
     * Waits for exactly two rows before tapping the first one, because a tap made before the list
     * has loaded would find no row.
     */
    private static WallPaperPreActivity open(int button) {
        WallPaperListActivity list = launch(openTool(main(), "7-1"));
        RecyclerView grid = list.findViewById(R.id.rv_wallpaper);
        waitFor(() -> rows(grid).size() == 2);
        tapRow(grid, 0);
        WallPaperPreActivity screen = launch(next(list));
        screen.findViewById(button).performClick();
        return screen;
    }

    private static void assertPhoneSize(Bitmap bitmap) {
        assertEquals(180, bitmap.getWidth());
        assertEquals(320, bitmap.getHeight());
    }

    @Test
    public void setWallpaperDownloadsItAndMakesItTheWallpaper() {
        WallPaperPreActivity screen = open(R.id.txtSettingWallPaper);
        clickInDialog(screen.getString(R.string.wallpaper_pre_set));
        // The wallpaper is set off the test thread, so waitFor polls until the shadow's static
        // field has been filled.
        waitFor(() -> WallpaperShadow.wallpaper != null);
        assertPhoneSize(WallpaperShadow.wallpaper);
    }

    @Test
    public void saveAfterTheCopyrightTipKeepsTheWallpaperInTheImageFolder() {
        WallPaperPreActivity screen = open(R.id.txtSettingWallPaper);
        // The three answers must come in this order, because each clickInDialog answers the dialog
        // that the previous answer opened.
        clickInDialog(screen.getString(R.string.text_save));
        clickInDialog(screen.getString(R.string.text_got_it));
        clickInDialog(screen.getString(R.string.text_clear_img));
        assertPhoneSize(BitmapFactory.decodeFile(saved(helper.StoragePaths.getImageDir(), ".jpeg").getPath()));
    }

    @Test
    public void theCroppedWallpaperOpensInTheWallpaperMaker() {
        WallPaperPreActivity screen = open(R.id.txtSettingWallPaper);
        clickInDialog(screen.getString(R.string.wallpaper_pre_h));
        // A one-element array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals; waitFor loops until the screen has started one.
        Intent[] cropIntent = new Intent[1];
        waitFor(() -> (cropIntent[0] = next(screen)) != null);
        // The intent started after the crop result must name HWallPaperActivity, and its FILE_PATH
        // must equal UCrop's output path.
        Intent result = crop(screen, cropIntent[0]);
        Intent maker = next(screen);
        assertEquals(HWallPaperActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals(UCrop.getOutput(result).getPath(), maker.getStringExtra("FILE_PATH"));
        assertPhoneSize(BitmapFactory.decodeFile(maker.getStringExtra("FILE_PATH")));
    }
}
