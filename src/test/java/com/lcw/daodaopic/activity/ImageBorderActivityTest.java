/*
 * Tests the 3-4 border tool on a 200x200 blue PNG; open waits for the picture to show, and save
 * exports by the normal-save entry and decodes the newest PNG. A chosen swatch with a border width
 * of 20 gives a file twice the fill layout's width, with the swatch colour at the edge and blue in
 * the middle. Extracting a colour fills the border with an opaque blue taken from the picture. A
 * green picture brought in through the picker replaces the blue one, both on screen and in the
 * file.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import helper.StoragePaths;
import me.minetsh.imaging.view.IMGColorGroup;

@RunWith(RobolectricTestRunner.class)
public class ImageBorderActivityTest {

    private ImageBorderActivity open() {
        image("a.png", 200, 200, Color.BLUE);
        ImageBorderActivity border = launch(pick(launch(openTool(AppFlow.main(), "3-4")), 0));
        // The picture loads asynchronously, so nothing is done until the image view has a
        // drawable.
        waitFor(() -> ((ImageView) border.findViewById(R.id.source_image)).getDrawable() != null);
        return border;
    }

    private Bitmap save(ImageBorderActivity border) {
        border.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        clickInDialog(border.getString(R.string.btn_normal_save));
        return BitmapFactory.decodeFile(saved(StoragePaths.getImageDir(), ".png").getPath());
    }

    @Test
    public void aColouredBorderFramesThePicture() {
        ImageBorderActivity border = open();
        IMGColorGroup colors = border.findViewById(R.id.color_group);
        colors.getChildAt(2).performClick(); // red
        ((DiscreteSeekBar) border.findViewById(R.id.seekbar_1)).setProgress(20);
        View fill = border.findViewById(R.id.fill_layout);
        Bitmap out = save(border);
        assertEquals(fill.getWidth() * 2, out.getWidth());
        // Pixel x=4 lies inside the border and shows the swatch colour exactly, including alpha.
        assertEquals(0xFFFF3B30, out.getPixel(4, out.getHeight() / 2));
        // OR-ing in full alpha ignores the alpha channel, so only the RGB at the centre has to be
        // blue.
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() / 2, out.getHeight() / 2) | 0xFF000000);
    }

    @Test
    public void extractedColourFillsTheBorderWithThePicturesOpaqueBlue() {
        ImageBorderActivity border = open();
        ((DiscreteSeekBar) border.findViewById(R.id.seekbar_1)).setProgress(20);
        border.findViewById(R.id.btn_extract_color).performClick();
        waitForToast(border.getString(R.string.tips_extract_suc));
        Bitmap out = save(border);
        int pixel = out.getPixel(4, out.getHeight() / 2);
        // The extracted border colour must be fully opaque, with blue clearly above red.
        assertEquals(255, Color.alpha(pixel));
        assertTrue(Color.blue(pixel) > 80);
        assertTrue(Color.red(pixel) < 40);
    }

    @Test
    public void aPictureFromThePickerReplacesTheShownOne() {
        ImageBorderActivity border = open();
        // Setting the modified time a minute ahead makes b.png the newest file, which is what the
        // picker offers at position 0.
        image("b.png", 200, 200, Color.GREEN).setLastModified(System.currentTimeMillis() + 60000);
        // The picker is started with TYPE_IMAGE_FILL_REPLACE, which sends the pick back to this
        // screen as the replacement picture.
        MediaPickerActivity.start(border, 0, "TYPE_IMAGE_FILL_REPLACE", 1);
        pick(launch(next(border)), 0);
        // Drawing the view into a bitmap checks what is actually on screen, not merely that a
        // drawable exists; the check repeats until the centre turns green.
        waitFor(() -> {
            View source = border.findViewById(R.id.source_image);
            Bitmap shown = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            source.draw(new android.graphics.Canvas(shown));
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.GREEN;
        });
        Bitmap out = save(border);
        assertEquals(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }
}
