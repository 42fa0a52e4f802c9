/*
 * Checks the avatar-frame tool reached through tag "8-6". A blue picture is picked, and the grid
 * must show two entries: a group title and one frame. The frame is tapped and the capture layout
 * drawn once, with the main looper run for a second so that image loading settles. Saving locally
 * must write a square PNG with the photo inside and a coloured ring at the left edge, then offer
 * the records screen.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageUserHeaderActivityTest {

    @Test
    public void savesThePhotoUnderTheChosenFrame() {
        AppFlow.image("me.png", 300, 300, Color.BLUE);
        NewMainActivity main = AppFlow.main();
        ImageUserHeaderActivity screen = AppFlow.launch(AppFlow.pick(AppFlow.launch(AppFlow.openTool(main, "8-6")), 0));
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        AppFlow.layout(grid);
        // Two entries: a title row at position 0 and the one frame at position 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("frame-group-1", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView frame = screen.findViewById(R.id.previewView);
        // The frame loads asynchronously into the preview; the wait ends once it has a drawable.
        AppFlow.waitFor(() -> frame.getDrawable() != null);
        // The screen is on show for a second: Glide's fade-in of the photo and frame ends.
        android.view.View capture = screen.findViewById(R.id.captureLayout);
        // Drawing the capture layout once into a throwaway bitmap lets the fade start, so the
        // following second of looper time can finish it.
        capture.draw(new android.graphics.Canvas(Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.btn_save));
        AppFlow.clickInDialog((CharSequence) screen.getString(R.string.save_local));
        Bitmap avatar = BitmapFactory.decodeFile(AppFlow.saved(StoragePaths.getImageDir(), ".png").getPath());
        // 240 dp in pixels, rounded, then doubled: at density 1.0 the avatar is 2 × 240 = 480
        // pixels square.
        int size = 2 * Math.round(240 * screen.getResources().getDisplayMetrics().density);
        assertEquals(size, avatar.getWidth());
        assertEquals(size, avatar.getHeight());
        // Two thirds across and down lies inside the photo, which shows blue there.
        assertEquals(Color.BLUE, AppFlow.near(avatar.getPixel(size * 2 / 3, size * 2 / 3)));
        // size/40 from the left at mid-height lies on the frame's ring; the channel ranges accept
        // a strong red, a middling green and little blue.
        int ring = avatar.getPixel(size / 40, size / 2);
        assertTrue(Color.red(ring) > 200 && Color.green(ring) > 60 && Color.green(ring) < 160 && Color.blue(ring) < 60);
        // The confirm prompt appears after the save; tapping it should start the records screen.
        AppFlow.waitFor(() -> AppFlow.showing(screen.getString(R.string.confirm)));
        AppFlow.tap(screen.getString(R.string.confirm));
        assertEquals(RecordActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }
}
