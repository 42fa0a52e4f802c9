/*
 * Opens the marker tool "3-1" on a 200 × 100 blue picture and finds the drawing view and tool bar
 * by child position. It drags a line across the middle with the first pen and saves. The saved
 * JPEG must keep its size, with a light pixel on the line and a blue one above it.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.lcw.daodaopic.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.StoragePaths;
import me.minetsh.imaging.view.IMGView;

@RunWith(RobolectricTestRunner.class)
public class ImageMarkerActivityTest {

    @Test
    public void aLineDrawnWithThePenIsSaved() {
        image("a.png", 200, 100, Color.BLUE);
        ImageMarkerActivity marker = launch(pick(launch(openTool(AppFlow.main(), "3-1")), 0));
        // Child 0 of the layout root is the IMGView and child 2 is the tool bar.
        ViewGroup root = (ViewGroup) ((ViewGroup) marker.findViewById(android.R.id.content)).getChildAt(0);
        IMGView img = (IMGView) root.getChildAt(0);
        // saveBitmap stays null until the picture has loaded into the view.
        waitFor(() -> img.saveBitmap() != null);
        ViewGroup tools = (ViewGroup) root.getChildAt(2);
        tools.getChildAt(1).performClick(); // the pen, in the first colour (white)
        // The view is drawn once into a throwaway bitmap of its own size before the drag.
        img.draw(new Canvas(Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = img.getHeight() / 2f;
        // The drag runs from 10 % to 90 % of the width through the centre, along the view's
        // vertical middle.
        drag(img, img.getWidth() * 0.1f, y, img.getWidth() / 2f, y, img.getWidth() * 0.9f, y);
        tools.getChildAt(7).performClick(); // save
        Bitmap saved = BitmapFactory.decodeFile(saved(StoragePaths.getImageDir(), ".jpg").getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // Pixel (100, 50) is the picture's centre, on the line, so its red is high. Row 20 is off
        // the line and stays blue, so its red is low.
        assertTrue(Color.red(saved.getPixel(100, 50)) > 200);
        assertTrue(Color.red(saved.getPixel(100, 20)) < 50);
    }
}
