package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.gif;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Gif2ImageActivityTest {

    /** The GIF-tools menu's "GIF to images" entry, the picker, and the frame list once it is filled. */
    static Gif2ImageActivity open() {
        AppFlow.main();
        GifTypeActivity menu = Robolectric.buildActivity(GifTypeActivity.class).setup().get();
        menu.findViewById(R.id.gif_gif2image).performClick();
        Gif2ImageActivity screen = launch(pick(launch(AppFlow.next(menu)), 0));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() == 3);
        return screen;
    }

    @Test
    public void allFramesAreSavedAsPictures() {
        gif("a.gif", 80, 60, Color.RED, Color.GREEN, Color.BLUE);
        Gif2ImageActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.all_menu));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        AppFlow.waitFor(() -> AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").size() == 3);
        int colors = 0;
        for (int i = 0; i < 3; i++) {
            Bitmap frame = BitmapFactory.decodeFile(new File(StoragePaths.getImageDir(), i + ".jpg").getPath());
            assertEquals(80, frame.getWidth());
            assertEquals(60, frame.getHeight());
            colors |= AppFlow.near(frame.getPixel(10, 30)) & 0xFFFFFF;
        }
        // Red, green and blue frames are all there.
        assertEquals(0xFFFFFF, colors);
    }

    @Test
    public void savingWithNothingTickedShowsAnError() {
        gif("a.gif", 80, 60, Color.RED, Color.GREEN, Color.BLUE);
        Gif2ImageActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        AppFlow.waitForToast(screen.getString(2131821541));
        assertEquals(0, AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").size());
    }
}
