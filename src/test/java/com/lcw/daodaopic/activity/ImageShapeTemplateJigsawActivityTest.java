/*
 * Checks the shape-template tool reached through tag "2-5". A 300x200 red picture is picked and
 * the first shape in the list is tapped. The saved JPEG must be the picture's middle 200x200, red
 * inside the shape and white in the mask corners. After the confirm dialog, the test expects the
 * records screen to be started.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.near;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageShapeTemplateJigsawActivityTest {

    @Test
    public void aTappedShapeSavesTheSquarePictureUnderItsWhiteMaskThenOffersTheRecords() {
        image("red.jpg", 300, 200, Color.RED);
        // Chain read inside out: the tool opens the picker, the first entry is picked, and the
        // resulting intent launches the shape screen.
        ImageShapeTemplateJigsawActivity screen = launch(AppFlow.pick(launch(AppFlow.openTool(AppFlow.main(), "2-5")), 0));
        RecyclerView shapes = screen.findViewById(R.id.recyclerView);
        // The list must be laid out before its first view holder exists to be clicked.
        AppFlow.layout(shapes);
        shapes.findViewHolderForAdapterPosition(0).itemView.performClick(); // the circle
        // AppFlow.saved returns the JPEG written to the image directory after the tap.
        Bitmap out = BitmapFactory.decodeFile(AppFlow.saved(StoragePaths.getImageDir(), ".jpg").getPath());
        // The 300x200 picture cut to its middle 200x200; the circle's hole shows it, the mask is white.
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        // The centre (100,100) and (100,30), 70 from the centre, lie within a circle of radius
        // about 100, so both show the red picture.
        assertEquals(Color.RED, near(out.getPixel(100, 100)));
        assertEquals(Color.RED, near(out.getPixel(100, 30)));
        // (15,15) and (185,185) are about 120 from the centre, since sqrt(85²+85²) is about 120,
        // so they fall outside the circle in the white mask.
        assertEquals(Color.WHITE, near(out.getPixel(15, 15)));
        assertEquals(Color.WHITE, near(out.getPixel(185, 185)));
        // The confirm prompt appears after the save; tapping it should start the records screen.
        AppFlow.waitFor(() -> AppFlow.showing(screen.getString(R.string.confirm)));
        AppFlow.tap(screen.getString(R.string.confirm));
        assertEquals(RecordActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }
}
