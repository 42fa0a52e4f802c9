package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.gif;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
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
        AppFlow.type(screen, R.id.name_input, "clip");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        File video = AppFlow.saved(StoragePaths.getVideoDir(), ".mp4");
        assertEquals("clip.mp4", video.getName());
        File frames = new File(video.getParentFile(), "frames");
        frames.mkdirs();
        AppFlow.ffmpeg("-i", video.getPath(), frames + "/%d.png");
        assertEquals(3, frames.list().length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frames + "/3.png", size);
        assertEquals(720, size.outWidth);
        assertEquals(540, size.outHeight);
        assertEquals(Color.BLUE, AppFlow.near(BitmapFactory.decodeFile(frames + "/3.png").getPixel(100, 270)));
    }
}
