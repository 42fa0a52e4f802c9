/*
 * Picks a flat-coloured picture in tool "5-3" and checks that the pick leads into UCropActivity.
 * After the crop finishes, the saved output must decode, be no wider than the 400-pixel source and
 * keep the source colour at its centre, and the picker must be finishing.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 1-5 / 5-3 compress-crop: the picked image goes through uCrop and the crop is saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageCompressCropTest {

    @Test
    public void cropSavesTheCroppedImageAndClosesThePicker() {
        AppFlow.image("c.png", 400, 300, Color.rgb(30, 160, 90));
        MediaPickerActivity picker = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "5-3"));
        // Here the pick returns the uCrop intent, not a tool screen. AppFlow.crop then completes
        // it and returns the result intent.
        Intent cropIntent = AppFlow.pick(picker, 0);
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());

        Intent result = AppFlow.crop(picker, cropIntent);
        Bitmap bitmap = BitmapFactory.decodeFile(UCrop.getOutput(result).getPath());
        assertNotNull(bitmap);
        assertTrue(bitmap.getWidth() > 0 && bitmap.getWidth() <= 400);
        // The source is a single colour, so the centre pixel matches whatever region the crop
        // kept.
        assertEquals(Color.rgb(30, 160, 90), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertTrue(picker.isFinishing());
    }
}
