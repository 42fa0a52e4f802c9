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
public class GifTypeActivityTest {

    @Test
    public void eachGifToolOpensThePickerForItsTool() {
        AppFlow.main();
        GifTypeActivity menu = Robolectric.buildActivity(GifTypeActivity.class).setup().get();
        int[] entries = {R.id.gif_gif2video, R.id.gif_image2gif, R.id.gif_gif2image, R.id.gif_compress,
                R.id.gif_type_rotate, R.id.gif_speed, R.id.gif_category, R.id.gif_cartoon, R.id.gif_water_mark};
        String[] types = {"TYPE_GIF_2_VIDEO", "TYPE_IMAGE_2_GIF", "TYPE_GIF_2_IMAGE", "TYPE_IMAGE_COMPRESS_GIF",
                "TYPE_IMAGE_ROTATE_GIF", "TYPE_IMAGE_BACK_GIF", "TYPE_IMAGE_CROP_GIF", "TYPE_IMAGE_MIRROR_GIF",
                "TYPE_IMAGE_WATER_MARK_GIF"};
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            Intent picker = AppFlow.next(menu);
            assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(types[i], picker.getStringExtra("TYPE"));
        }
        menu.findViewById(R.id.gif_download).performClick();
        assertEquals(GifDownloadActivity.class.getName(), AppFlow.next(menu).getComponent().getClassName());
    }
}
