/*
 * Checks the 8-2 wallpaper tool opened from the main screen. A background set to red by hex, with
 * the top decoration toggled, saves as a PNG twice the size of layer_1 with the framed picture
 * white at its centre. Tapping the picture asks the media picker for a crop of the picture's own
 * size, and the crop's colour reaches the saved file. Choosing background colours from the picture
 * sends a signed-in non-member to the membership screen. Because the output is at double scale,
 * every pixel position in the saved file is a view coordinate times two.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import com.lcw.daodaopic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWallPaperActivityTest {

    @Test
    public void aColourBackgroundWithTheFramedPictureIsSavedAsAScreenSizedPng() {
        HWallPaperActivity screen = launch(openTool(main(), "8-2"));
        screen.findViewById(R.id.h_wallpaper_background_picker_button).performClick();
        tap(screen.getString(R.string.from_hex));
        typeInDialog("#FF0000");
        tap(screen.getString(R.string.confirm));
        screen.findViewById(R.id.h_wallpaper_top_deco_toggle).performClick();
        screen.findViewById(R.id.h_wallpaper_save_button).performClick();
        tap(screen.getString(R.string.save));

        // saved locates the PNG that the save tap wrote to the image directory.
        Bitmap saved = BitmapFactory.decodeFile(saved(helper.StoragePaths.getImageDir(), ".png").getPath());
        View layer = screen.findViewById(R.id.layer_1);
        // The output is layer_1 at double scale; for example, a 360x640 layer gives a 720x1280
        // PNG.
        assertEquals(layer.getWidth() * 2, saved.getWidth());
        assertEquals(layer.getHeight() * 2, saved.getHeight());
        // Pixel (2, 2) lies at the top-left corner, away from the frame, so it shows the red
        // background.
        assertEquals(Color.RED, saved.getPixel(2, 2));
        View frame = screen.findViewById(R.id.h_wallpaper_picture_frame);
        View picture = screen.findViewById(R.id.h_wallpaper_main_preview);
        // The picture's centre in file coordinates is the frame's left inside the layer, plus the
        // picture's left inside the frame, plus half the picture's width, all doubled; y is worked
        // out the same way. With nothing picked, that centre is expected to be white.
        assertEquals(Color.WHITE, saved.getPixel(2 * (frame.getLeft() + picture.getLeft() + picture.getWidth() / 2),
                2 * (frame.getTop() + picture.getTop() + picture.getHeight() / 2)));
    }

    @Test
    public void tappingThePictureAsksThePickerForACropOfItsSizeAndTheCropIsSaved() {
        // This 400x300 blue image is what the picker offers at position 0.
        image("m.png", 400, 300, Color.BLUE);
        HWallPaperActivity screen = launch(openTool(main(), "8-2"));
        View picture = screen.findViewById(R.id.h_wallpaper_main_preview);
        picture.performClick();
        Intent ask = next(screen);
        assertEquals("TYPE_IMAGE_WALL_PAGER_MAIN", ask.getStringExtra("TYPE"));
        // The crop size handed to the picker equals the preview view's pixel size, compared as
        // floats with zero tolerance.
        assertEquals(picture.getWidth(), ask.getFloatExtra("CROP_WIDTH", 0), 0);
        assertEquals(picture.getHeight(), ask.getFloatExtra("CROP_HEIGHT", 0), 0);

        Object before = ((ImageView) picture).getDrawable();
        MediaPickerActivity picker = launch(ask);
        crop(picker, pick(picker, 0));
        // The drawable is replaced asynchronously after the crop, and comparing it with the
        // earlier instance detects the swap.
        waitFor(() -> ((ImageView) picture).getDrawable() != before);

        screen.findViewById(R.id.h_wallpaper_save_button).performClick();
        tap(screen.getString(R.string.save));
        Bitmap saved = BitmapFactory.decodeFile(saved(helper.StoragePaths.getImageDir(), ".png").getPath());
        View frame = screen.findViewById(R.id.h_wallpaper_picture_frame);
        assertEquals(Color.BLUE, saved.getPixel(2 * (frame.getLeft() + picture.getLeft() + picture.getWidth() / 2),
                2 * (frame.getTop() + picture.getTop() + picture.getHeight() / 2)));
    }

    @Test
    public void coloursFromThePictureAreForMembers() {
        HWallPaperActivity screen = launch(openTool(main(), "8-2"));
        signIn();
        screen.findViewById(R.id.h_wallpaper_background_picker_button).performClick();
        tap(screen.getString(R.string.from_img));
        // A signed-in user choosing from_img is sent to OpenVipActivity rather than to a colour
        // choice.
        assertEquals(OpenVipActivity.class.getName(), next(screen).getComponent().getClassName());
    }
}
