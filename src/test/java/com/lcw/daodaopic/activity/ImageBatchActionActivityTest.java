package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class ImageBatchActionActivityTest {

    /** Opens the tool, picks the image, taps OK (then the choice, if given), confirms; the outputs. */
    private static List<String> run(String tag, String choice) {
        ImageBatchActionActivity screen = launch(pick(launch(openTool(AppFlow.main(), tag)), 0));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));
        AppFlow.idle();
        if (choice != null) {
            AppFlow.clickInDialog((CharSequence) choice);
        }
        AppFlow.clickInDialog((CharSequence) screen.getString(R.string.yes));
        Intent[] done = new Intent[1];
        AppFlow.waitFor(() -> (done[0] = AppFlow.next(screen)) != null);
        assertEquals(ImageBatchActionResultActivity.class.getName(), done[0].getComponent().getClassName());
        return GsonUtil.gsonToList(done[0].getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
    }

    private static Bitmap only(List<String> out) {
        assertEquals(1, out.size());
        return BitmapFactory.decodeFile(out.get(0));
    }

    @Test
    public void mirrorFlipsTheImage() {
        image("a.jpg", 200, 100, Color.WHITE);
        Bitmap out = only(run("3-8", null));
        assertEquals(Color.BLACK, AppFlow.near(out.getPixel(190, 10)));
        assertEquals(Color.WHITE, AppFlow.near(out.getPixel(10, 10)));
    }

    @Test
    public void rotateTurnsTheImageClockwise() {
        image("a.jpg", 200, 100, Color.WHITE);
        Bitmap out = only(run("3-11", "旋转90°"));
        assertEquals(100, out.getWidth());
        assertEquals(200, out.getHeight());
        assertEquals(Color.BLACK, AppFlow.near(out.getPixel(90, 10)));
    }

    @Test
    public void inverseInvertsTheColours() {
        image("a.jpg", 200, 100, Color.WHITE);
        Bitmap out = only(run("3-13", null));
        assertEquals(Color.WHITE, AppFlow.near(out.getPixel(10, 10)));
        assertEquals(Color.BLACK, AppFlow.near(out.getPixel(150, 80)));
    }
}
