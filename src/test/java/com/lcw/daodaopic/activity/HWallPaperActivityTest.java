package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class HWallPaperActivityTest {

    private HWallPaperActivity open() {
        return AppFlow.launch(AppFlow.openTool(AppFlow.main(), "8-2"));
    }

    private void hexBackground(HWallPaperActivity screen, String hex) {
        screen.findViewById(R.id.h_wallpaper_background_picker_button).performClick();
        AppFlow.tap(screen.getString(R.string.from_hex));
        AppFlow.typeInDialog(hex);
        AppFlow.tap(screen.getString(R.string.confirm));
    }

    @Test
    public void aColourBackgroundWithTheFramedPictureIsSavedAsAScreenSizedPng() {
        HWallPaperActivity screen = open();
        hexBackground(screen, "#FF0000");
        screen.findViewById(R.id.h_wallpaper_top_deco_toggle).performClick();
        assertFalse(screen.topToggle.isChecked());
        screen.findViewById(R.id.h_wallpaper_save_button).performClick();
        AppFlow.tap(screen.getString(R.string.save));

        Bitmap saved = BitmapFactory.decodeFile(AppFlow.saved(StoragePaths.getImageDir(), ".png").getPath());
        View layer = screen.findViewById(R.id.layer_1);
        assertEquals(layer.getWidth() * 2, saved.getWidth());
        assertEquals(layer.getHeight() * 2, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(2, 2));
        View picture = screen.findViewById(R.id.h_wallpaper_main_preview);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        int[] origin = new int[2];
        layer.getLocationInWindow(origin);
        int x = (at[0] - origin[0] + picture.getWidth() / 2) * 2;
        int y = (at[1] - origin[1] + picture.getHeight() / 2) * 2;
        assertEquals(Color.WHITE, saved.getPixel(x, y));
    }

    @Test
    public void tappingThePictureAsksThePickerForACropOfItsSize() {
        HWallPaperActivity screen = open();
        View picture = screen.findViewById(R.id.h_wallpaper_main_preview);
        picture.performClick();
        Intent picker = AppFlow.next(screen);
        assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("TYPE_IMAGE_WALL_PAGER_MAIN", picker.getStringExtra("TYPE"));
        assertEquals(picture.getWidth(), picker.getFloatExtra("CROP_WIDTH", 0), 0);
        assertEquals(picture.getHeight(), picker.getFloatExtra("CROP_HEIGHT", 0), 0);
    }

    @Test
    public void aHexWithoutHashIsRefusedAndColoursFromThePictureAreForMembers() {
        HWallPaperActivity screen = open();
        hexBackground(screen, "00FF00");
        AppFlow.waitForToast(screen.getString(R.string.error_hex_color));

        AppFlow.signIn();
        screen.findViewById(R.id.h_wallpaper_background_picker_button).performClick();
        AppFlow.tap(screen.getString(R.string.from_img));
        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }
}
