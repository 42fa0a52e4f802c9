/*
 * Tests conversion of a picked video to GIF. open builds a clip and routes it through a tag's
 * picker to Video2GifActivity. export presses convert, waits until the progress dialog is gone,
 * and parses the written GIF, whose name is the clip's name plus an underscore. The tests cover
 * the fps mode, the time-range mode after a drag on the DurView, the sign-in gate on the
 * frame-rate step, and a file with no extension, whose metadata is copied into the shadow
 * retriever.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.durview.DurView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Video2GifActivityTest {

    /** Picks the 2 s, 160x120, 10 fps clip through the tag's picker and opens the GIF screen. */
    private Video2GifActivity open(String tag) {
        AppFlow.video("clip.mp4", 2, 160, 120, 10);
        Intent toTool = pick(launch(openTool(AppFlow.main(), tag)), 0);
        assertEquals(Video2GifActivity.class.getName(), toTool.getComponent().getClassName());
        return launch(toTool);
    }

    private GifHeader export(Video2GifActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.convert));
        // Conversion counts as done once the latest dialog is no longer a ProgressDialog; waitFor
        // polls that condition.
        AppFlow.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The output is named from the clip's base name plus "_" and ".gif", so clip.mp4 gives
        // clip_.gif.
        File gif = new File(StoragePaths.getImageDir(), "clip_.gif");
        assertTrue(gif.exists());
        return AppFlow.gif(gif);
    }

    @Test
    public void byFpsWritesAHalfSizeGifAtSixteenFps() {
        GifHeader gif = export(open("4-1"));
        // Without VIP the bars stay at 50 % size and 16 fps: 2 s give 32 frames of 80x60.
        assertEquals(80, gif.getWidth());
        assertEquals(60, gif.getHeight());
        // The third argument lets the frame count differ from 32 by one, so 31 to 33 frames pass.
        assertEquals(32, gif.getNumFrames(), 1);
    }

    @Test
    public void byTimeWritesOnlyTheChosenRange() {
        Video2GifActivity screen = open("4-3");
        DurView range = screen.findViewById(R.id.durView);
        AppFlow.layout(screen.getWindow().getDecorView());
        // The right handle is dragged to the middle of the strip: the first second is kept.
        float y = range.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; the down event lands one pixel inside the right
        // edge so that it grabs the right handle.
        range.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, range.getWidth() - 1, y, 0));
        range.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, range.getWidth() / 2f, y, 0));
        range.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, range.getWidth() / 2f, y, 0));
        GifHeader gif = export(screen);
        // One second at 16 fps is 16 frames, and the tolerance of 2 accepts 14 to 18.
        assertEquals(16, gif.getNumFrames(), 2);
    }

    @Test
    public void frameRateStepNeedsSignInAndStaysAtSixteen() {
        Video2GifActivity screen = open("4-1");
        // A guest tapping end_add_iv is sent to LoginActivity, and the frame-rate bar must keep
        // its value of 16.
        screen.findViewById(R.id.end_add_iv).performClick();
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
        com.jaygoo.widget.RangeSeekBar fps = screen.findViewById(R.id.frame_rate_seek_bar);
        assertEquals(16f, fps.getLeftSeekBar().getProgress(), 0f);
    }

    @Test
    public void aVideoNamedWithoutADotIsExportedUnderItsWholeName() throws Exception {
        File clip = AppFlow.video("take.mp4", 2, 160, 120, 10);
        // The copy "take" has no dot, so the whole name becomes the base and the output is
        // take_.gif.
        File bare = new File(clip.getParent(), "take");
        Files.copy(clip.toPath(), bare.toPath());
        MediaMetadataRetriever known = new MediaMetadataRetriever();
        known.setDataSource(clip.getPath());
        // The metadata known for the .mp4 path is copied to the bare path key by key, so the
        // screen reads the same duration, size, rotation and bitrate for it.
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_BITRATE}) {
            ShadowMediaMetadataRetriever.addMetadata(bare.getPath(), key, known.extractMetadata(key));
        }
        Activity main = AppFlow.main();
        // The bare path is passed to start directly, without going through a picker.
        Video2GifActivity.start(main, bare.getPath());
        Video2GifActivity screen = launch(AppFlow.next(main));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.convert));
        AppFlow.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Width 80 is half of 160, the same halving as in the fps test.
        assertEquals(80, AppFlow.gif(new File(StoragePaths.getImageDir(), "take_.gif")).getWidth());
    }
}
