/*
 * Drives the hidden-image tool "3-15". An upper and a lower picture are each chosen through the
 * picker, and generating makes a PNG whose visible content depends on its background. The first
 * test saves the result and checks a pixel as it would appear over black and over white. The
 * second checks that tapping the result does nothing before generation, and that afterwards it
 * opens a square preview. Generate and store must follow both picks; before that each one only
 * shows a toast.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageHideActivityTest {

    @Test
    public void hidesTheLowerImageUnderTheUpperOne() {
        AppFlow.image("a.png", 200, 200, Color.WHITE);
        ImageHideActivity screen = launch(openTool(AppFlow.main(), "3-15"));
        screen.findViewById(R.id.btn_generate).performClick();
        assertEquals("请先选择隐藏上下图", ShadowToast.getTextOfLatestToast());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        assertEquals("请先完成隐藏图的制作", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.iv_hide_up).performClick();
        // Each picture slot opens the picker; index 0 of the first pick is a.png.
        AppFlow.pick(launch(AppFlow.next(screen)), 0);
        // b.png is dated a minute after a.png. The second pick at index 0 expects b.png to come
        // first in the picker.
        new File(AppFlow.image("b.png", 200, 200, Color.rgb(200, 200, 200)).getPath())
                .setLastModified(System.currentTimeMillis() + 60000);
        screen.findViewById(R.id.iv_hide_down).performClick();
        AppFlow.pick(launch(AppFlow.next(screen)), 0);
        screen.findViewById(R.id.btn_generate).performClick();
        String dir = helper.StoragePaths.getImageDir();
        // Generation is asynchronous and storing early only shows a toast, so store is tapped
        // again on each poll until a PNG appears.
        AppFlow.waitFor(() -> {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
            return !AppFlow.filesIn(dir, ".png").isEmpty();
        });
        Bitmap out = BitmapFactory.decodeFile(AppFlow.saved(dir, ".png").getPath());
        int pixel = out.getPixel(out.getWidth() * 3 / 4, out.getHeight() * 3 / 4);
        // These are the red values composited over black (alpha × red / 255) and over white (that
        // plus 255 − alpha). Alpha 100 with red 255 gives 100 and 255.
        int overBlack = Color.alpha(pixel) * Color.red(pixel) / 255;
        int overWhite = overBlack + 255 - Color.alpha(pixel);
        assertTrue(Math.abs(overBlack - 100) < 4);
        assertTrue(overWhite > 250);
    }

    @Test
    public void tappingTheResultPreviewsItOnBlackWhereTheLowerImageShows() {
        AppFlow.image("a.png", 300, 300, Color.WHITE);
        ImageHideActivity screen = launch(openTool(AppFlow.main(), "3-15"));
        screen.findViewById(R.id.iv_hide_up).performClick();
        AppFlow.pick(launch(AppFlow.next(screen)), 0);
        new File(AppFlow.image("b.png", 200, 200, Color.rgb(200, 200, 200)).getPath())
                .setLastModified(System.currentTimeMillis() + 60000);
        screen.findViewById(R.id.iv_hide_down).performClick();
        AppFlow.pick(launch(AppFlow.next(screen)), 0);
        screen.findViewById(R.id.iv_result).performClick();
        // Before generation, tapping the empty result starts nothing.
        assertEquals(null, AppFlow.next(screen));
        screen.findViewById(R.id.btn_generate).performClick();
        android.widget.ImageView result = screen.findViewById(R.id.iv_result);
        AppFlow.waitFor(() -> result.getDrawable() != null);
        result.performClick();
        assertEquals(MediaPreActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
        // The preview file is taken from util.MediaDataHolder.previewList.
        Bitmap shown = BitmapFactory.decodeFile(util.MediaDataHolder.previewList.get(0).getPath());
        int size = shown.getWidth();
        assertEquals(size, shown.getHeight());
        int corner = shown.getPixel(size / 20, size / 20);
        int middle = shown.getPixel(size * 3 / 4, size * 3 / 4);
        // The corner, at one twentieth of the side, composites over black to nearly 0. The point
        // at three quarters composites to about 100.
        assertTrue(Color.alpha(corner) * Color.red(corner) / 255 < 3);
        assertTrue(Math.abs(Color.alpha(middle) * Color.red(middle) / 255 - 100) < 4);
    }
}
