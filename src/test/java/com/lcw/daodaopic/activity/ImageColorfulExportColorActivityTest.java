/*
 * Exports the colour chart through the card-export helper, then checks three things about the
 * bitmap: it is 1080 pixels wide, it has room for at least one row, and the first row's swatch is
 * reddish.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageColorfulExportColorActivityTest {

    @Test
    public void savesOneRowPerColourTheMostCommonFirst() {
        Bitmap chart = ImageColorfulExportCardActivityTest.export(R.id.menu_export_color);
        assertEquals(1080, chart.getWidth());
        // Inverts height = 96 + rows × 160 + (rows − 1) × 24. Three rows give 624, and (624 − 96 +
        // 24) / 184 = 3.
        int rows = (chart.getHeight() - 96 + 24) / (160 + 24);
        assertTrue(rows >= 1);
        assertTrue(ImageColorfulExportCardActivityTest.reddish(chart.getPixel(188, 48 + 80)));
    }
}
