/*
 * Opens the OCR mosaic screen on a one-item JSON list built from a 200x200 white PNG. It draws
 * once with the default brush, switches to blur and drags across the whole view, then exports. The
 * saved PNG must be square and must pass ImageMosaicActivityTest.blurredEdge.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.mosaic.MosaicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import helper.StoragePaths;
import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class ImageAiOcrMosaicActivityTest {

    @Test
    public void theMosaicIsExported() {
        grantStorage();
        // The screen takes its pictures as a JSON list of media entries under IMAGE_LIST.
        String list = GsonUtil.beanToGson(List.of(media(image("a.png", 200, 200, Color.WHITE))));
        ImageAiOcrMosaicActivity ocr = launch(new Intent(RuntimeEnvironment.getApplication(), ImageAiOcrMosaicActivity.class)
                .putExtra("IMAGE_LIST", list));
        MosaicView view = ocr.findViewById(R.id.image_mosaic);
        // A one-pixel drag is retried until the view accepts it, which also shows that layout has
        // happened.
        waitFor(() -> drag(view, 0, 0, 1, 1));
        ocr.findViewById(R.id.blur_layout).performClick();
        // This drag runs with blur selected and covers the full view, so the blur reaches the
        // picture's edges.
        drag(view, 0, 0, view.getWidth(), view.getHeight());
        ocr.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        clickInDialog(ocr.getString(0x7f110123)); // save
        Bitmap out = BitmapFactory.decodeFile(saved(StoragePaths.getImageDir(), ".png").getPath());
        // A square source picture gives a square output.
        assertEquals(out.getHeight(), out.getWidth());
        assertTrue(ImageMosaicActivityTest.blurredEdge(out));
    }
}
