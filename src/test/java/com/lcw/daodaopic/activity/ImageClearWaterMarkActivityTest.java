package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import helper.StoragePaths;
import util.CacheDirUtil;

@RunWith(RobolectricTestRunner.class)
public class ImageClearWaterMarkActivityTest {

    @Test
    public void theFramedMarkIsPaintedOverAndTheViewExported() {
        image("a.jpg", 200, 200, Color.WHITE); // the "mark": a black square in the top-left corner
        ImageClearWaterMarkActivity clear = launch(pick(launch(openTool(AppFlow.main(), "3-7")), 0));
        ImageView preview = clear.findViewById(R.id.imageView);
        CutView cut = clear.findViewById(R.id.cutView);
        // The preview is sized and its picture shown, and the screen laid out again, before the drag.
        waitFor(() -> preview.getLayoutParams().width > 0 && preview.getDrawable() != null);
        // Let queued layout work run for 100 ms before dragging.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Move the frame (the middle half) to the top-left corner. The screen sizes the preview
        // twice from its IO thread, each time putting the frame back in the middle: drag until
        // the frame stays in the corner.
        waitFor(() -> {
            // The frame counts as in the corner when its first two cut values are below 1.
            if (cut.getCutArr()[0] >= 1 || cut.getCutArr()[1] >= 1) {
                // Drag from the centre by -2000, far past any view size, toward the top-left.
                assertTrue(drag(cut, cut.getWidth() / 2f, cut.getHeight() / 2f, -2000, -2000));
            }
            return cut.getCutArr()[0] < 1 && cut.getCutArr()[1] < 1;
        });
        clear.findViewById(R.id.tvRemoveWaterMark).performClick();
        // The cleaned file goes to the cache directory at the source's 200 px width.
        Bitmap cleaned = BitmapFactory.decodeFile(saved(CacheDirUtil.getCacheDir(), ".jpg").getPath());
        assertEquals(200, cleaned.getWidth());
        // Red above 50 at (40, 40) means the dark mark was painted over; (150, 150) stays white.
        assertTrue(Color.red(cleaned.getPixel(40, 40)) > 50);
        assertTrue(Color.red(cleaned.getPixel(150, 150)) > 240);

        clear.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Capture export saves the view at twice its width.
        clickInDialog(clear.getString(R.string.export_capture));
        Bitmap exported = BitmapFactory.decodeFile(saved(StoragePaths.getImageDir(), ".jpg").getPath());
        assertEquals(preview.getWidth() * 2, exported.getWidth());
    }

    @Test
    public void theFileExportStaysBehindVip() {
        image("a.jpg", 200, 200, Color.WHITE);
        ImageClearWaterMarkActivity clear = launch(pick(launch(openTool(AppFlow.main(), "3-7")), 0));
        // Signed in without membership, file export opens the membership screen.
        signIn();
        clear.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        clickInDialog(clear.getString(R.string.export_file));
        assertEquals(OpenVipActivity.class.getName(), next(clear).getComponent().getClassName());
    }
}
