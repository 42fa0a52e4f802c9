/*
 * Checks every entry of the GIF-tools menu: each of the nine tool entries must start the media
 * picker with a TYPE extra naming its tool. The download entry must start the GIF download screen.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class GifTypeActivityTest {

    @Test
    public void eachGifToolOpensThePickerForItsTool() {
        AppFlow.main();
        GifTypeActivity menu = org.robolectric.Robolectric.buildActivity(GifTypeActivity.class).setup().get();
        // entries and types are paired by index, so both arrays must keep the same length and
        // order; gif_speed, for example, must give TYPE_IMAGE_BACK_GIF.
        int[] entries = {R.id.gif_gif2video, R.id.gif_image2gif, R.id.gif_gif2image, R.id.gif_compress,
                R.id.gif_type_rotate, R.id.gif_speed, R.id.gif_category, R.id.gif_cartoon, R.id.gif_water_mark};
        String[] types = {"GIF_2_VIDEO", "IMAGE_2_GIF", "GIF_2_IMAGE", "IMAGE_COMPRESS_GIF", "IMAGE_ROTATE_GIF",
                "IMAGE_BACK_GIF", "IMAGE_CROP_GIF", "IMAGE_MIRROR_GIF", "IMAGE_WATER_MARK_GIF"};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            android.content.Intent picker = next(menu);
            assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals("TYPE_" + types[i], picker.getStringExtra("TYPE"));
        }
        menu.findViewById(R.id.gif_download).performClick();
        assertEquals(GifDownloadActivity.class.getName(), next(menu).getComponent().getClassName());
    }
}
