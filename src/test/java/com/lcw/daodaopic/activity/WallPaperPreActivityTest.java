package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.WallpaperShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class WallPaperPreActivityTest {

    /** The preview of the first phone wallpaper (180 x 320), opened from the 7-1 list. */
    private static WallPaperPreActivity open() {
        WallPaperListActivity list = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-1"));
        RecyclerView grid = list.findViewById(R.id.rv_wallpaper);
        AppFlow.waitFor(() -> AppFlow.rows(grid).size() == 2);
        AppFlow.tapRow(grid, 0);
        return AppFlow.launch(AppFlow.next(list));
    }

    @Test
    public void setWallpaperDownloadsItAndMakesItTheWallpaper() {
        WallPaperPreActivity screen = open();
        screen.findViewById(R.id.txtSettingWallPaper).performClick();
        AppFlow.clickInDialog(screen.getString(R.string.wallpaper_pre_set));
        AppFlow.waitFor(() -> WallpaperShadow.wallpaper() != null);
        Bitmap wallpaper = WallpaperShadow.wallpaper();
        assertEquals(180, wallpaper.getWidth());
        assertEquals(320, wallpaper.getHeight());
    }

    @Test
    public void saveAfterTheCopyrightTipKeepsTheWallpaperInTheImageFolder() {
        WallPaperPreActivity screen = open();
        screen.findViewById(R.id.txtSettingWallPaper).performClick();
        AppFlow.clickInDialog(screen.getString(R.string.text_save));
        AppFlow.clickInDialog(screen.getString(R.string.text_got_it));
        AppFlow.clickInDialog(screen.getString(R.string.text_clear_img));
        File saved = AppFlow.saved(StoragePaths.getImageDir(), ".jpeg");
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(180, bitmap.getWidth());
        assertEquals(320, bitmap.getHeight());
    }

    @Test
    public void theOriginalIsForSignedInUsers() {
        WallPaperPreActivity screen = open();
        screen.findViewById(R.id.btnOriginImg).performClick();
        AppFlow.clickInDialog(screen.getString(R.string.text_got_it));
        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }
}
