/*
 * Checks the video-to-frame tool reached through the picker of tag 4-4. open builds a clip, picks
 * it and waits for the frame strip. One test then saves a frame as JPEG into the image folder and
 * checks its size and that it is not one flat colour. The other shows that the save_jpg option
 * sends a guest to LoginActivity.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Video2FrameActivityTest {

    /** 4-4 with a 2 s, 160x120 clip: the frame screen, its strip loaded (one item each 500 ms). */
    private Video2FrameActivity open() {
        // 2000 ms of clip at one strip item per 500 ms gives the 4 items asserted below.
        AppFlow.video("clip.mp4", 2, 160, 120, 10);
        Intent toTool = pick(launch(openTool(AppFlow.main(), "4-4")), 0);
        assertEquals(Video2FrameActivity.class.getName(), toTool.getComponent().getClassName());
        Video2FrameActivity screen = launch(toTool);
        RecyclerView strip = screen.findViewById(R.id.frame_list);
        // The strip's adapter is set only once frames are ready, so its presence is the signal to
        // wait for.
        AppFlow.waitFor(() -> strip.getAdapter() != null);
        assertEquals(4, strip.getAdapter().getItemCount());
        return screen;
    }

    @Test
    public void savesTheFrameAtTheChosenTime() {
        Video2FrameActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppFlow.clickInDialog(screen.getString(R.string.save_image));
        // The saved file is awaited twice, first to appear and then to decode, as it can be listed
        // before it is fully written.
        AppFlow.waitFor(() -> !AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").isEmpty());
        List<File> saved = AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg");
        AppFlow.waitFor(() -> BitmapFactory.decodeFile(saved.get(0).getPath()) != null);
        Bitmap frame = BitmapFactory.decodeFile(saved.get(0).getPath());
        // The frame keeps the clip's 160x120 size, with no scaling on save.
        assertEquals(160, frame.getWidth());
        assertEquals(120, frame.getHeight());
        // ffmpeg's test pattern: not one flat colour.
        assertNotEquals(frame.getPixel(10, 10), frame.getPixel(150, 10));
    }

    @Test
    public void highQualityFrameNeedsSignIn() {
        Video2FrameActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppFlow.clickInDialog(screen.getString(R.string.save_jpg));
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }
}
