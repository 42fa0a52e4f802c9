/*
 * Taps each button of the compress-type menu in turn and checks that each one starts the media
 * picker with its own "TYPE" extra.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressTypeActivityTest {

    @Test
    public void eachButtonOpensThePickerForItsTool() {
        // Storage access is granted before the menu is built, the same way every test here sets it
        // up before opening a tool.
        AppFlow.grantStorage();
        ImageCompressTypeActivity menu = Robolectric.buildActivity(ImageCompressTypeActivity.class).setup().get();
        int[] buttons = {R.id.btn_quick_comprese, R.id.btn_image_compress, R.id.btn_image_scale,
                R.id.btn_image_crop, R.id.btn_gif_compress};
        String[] types = {"TYPE_IMAGE_QUICK_COMPRESS", "TYPE_IMAGE_COMPRESS_COMPRESS",
                "TYPE_IMAGE_COMPRESS_SCALE", "TYPE_IMAGE_COMPRESS_CROP", "TYPE_IMAGE_COMPRESS_GIF"};
        // buttons and types are parallel arrays: the button at index i must start the picker with
        // types[i].
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent picker = AppFlow.next(menu);
            assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(types[i], picker.getStringExtra("TYPE"));
        }
    }
}
