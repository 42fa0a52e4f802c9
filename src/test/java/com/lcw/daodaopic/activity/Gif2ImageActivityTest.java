/*
 * Tests splitting a three-frame GIF into pictures. open reaches the screen through the GIF-tools
 * menu and waits for one list item per frame. Selecting all and then saving must write three 80x60
 * JPEGs, one per colour, and a second save adds three more. Saving with nothing selected must show
 * an error toast and write nothing.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.graphics.Color;

import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;


import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class Gif2ImageActivityTest {

    private static Gif2ImageActivity open() {
        gif("a.gif", 80, 60, Color.RED, Color.GREEN, Color.BLUE);
        Gif2ImageActivity screen = GifMirrorActivityTest.viaMenu(R.id.gif_gif2image, 0);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return screen;
    }

    @Test
    public void allFramesAreSavedAsPictures() {
        Gif2ImageActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.all_menu));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        waitFor(() -> filesIn(StoragePaths.getImageDir(), ".jpg").size() == 3);
        int colors = 0;
        for (java.io.File saved : filesIn(StoragePaths.getImageDir(), ".jpg")) {
            android.graphics.Bitmap frame = android.graphics.BitmapFactory.decodeFile(saved.getPath());
            assertEquals(80, frame.getWidth());
            assertEquals(60, frame.getHeight());
            // near is taken to snap a pixel to its closest pure colour. OR-ing red 0xFFFF0000,
            // green 0xFF00FF00 and blue 0xFF0000FF gives 0xFFFFFFFF, which is Color.WHITE, only
            // when all three colours appear; two red frames and a green one would give 0xFFFFFF00
            // instead.
            colors |= near(frame.getPixel(10, 30));
        }
        assertEquals(Color.WHITE, colors); // red, green and blue frames
        // A second save keeps the first one's pictures.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        waitFor(() -> filesIn(StoragePaths.getImageDir(), ".jpg").size() == 6);
    }

    @Test
    public void savingWithNothingTickedShowsAnError() {
        Gif2ImageActivity screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu));
        waitForToast(screen.getString(2131821541));
        assertEquals(0, filesIn(StoragePaths.getImageDir(), ".jpg").size());
    }
}
