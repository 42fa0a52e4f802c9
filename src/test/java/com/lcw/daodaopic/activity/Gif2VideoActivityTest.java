/*
 * Tests turning a three-frame 80x60 GIF into a video. The name clip is typed and the video saved,
 * then ffmpeg splits the saved MP4 back into PNG frames. The test expects three frames, each 720
 * wide with the 4:3 shape kept, and the last frame blue.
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
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Gif2VideoActivityTest {

    @Test
    public void savesAnMp4At720WideWithEveryFrame() {
        gif("a.gif", 80, 60, Color.RED, Color.GREEN, Color.BLUE);
        Gif2VideoActivity screen = launch(pick(launch(openTool(AppFlow.main(), "4-2")), 0));
        type(screen, R.id.name_input, "clip");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        File video = saved(StoragePaths.getVideoDir(), ".mp4");
        assertEquals("clip.mp4", video.getName());
        File frames = new File(video.getParentFile(), "frames");
        frames.mkdirs();
        ffmpeg("-i", video.getPath(), frames + "/%d.png");
        assertEquals(3, frames.list().length);
        android.graphics.Bitmap last = android.graphics.BitmapFactory.decodeFile(frames + "/3.png");
        assertEquals(720, last.getWidth());
        // 720 x 60 / 80 = 540, so the frame keeps the GIF's shape.
        assertEquals(540, last.getHeight());
        assertEquals(Color.BLUE, near(last.getPixel(100, 270)));
    }
}
