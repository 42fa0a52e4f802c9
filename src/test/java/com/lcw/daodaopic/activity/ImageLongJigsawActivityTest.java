/*
 * Checks the long-jigsaw tools, tags 2-1, 2-2 and 2-3, by decoding the JPEG each one saves and
 * sampling its pixels. open makes a red 200x300 and a blue 100x50 picture and dates the red one
 * later, so it is picked first, then picks both. generate chooses the generate entry from the
 * import menu and decodes the saved file. Other tests reorder the picks by dragging in the
 * picker's strip, widen the border in the horizontal tool, and send a picture through the marker
 * editor and back. Each sampled pixel lies well inside one colour band.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.near;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageLongJigsawActivityTest {

    /** Opens a jigsaw tool with a red 200x300 and a blue 100x50 picture, the red one picked first. */
    private ImageLongJigsawActivity open(String tag) {
        // Dating the red file 100 s ahead puts it at grid position 0, so pick(..., 0, 1) takes
        // red, then blue.
        image("red.jpg", 200, 300, Color.RED).setLastModified(System.currentTimeMillis() + 100_000);
        image("blue.jpg", 100, 50, Color.BLUE);
        return launch(AppFlow.pick(launch(AppFlow.openTool(AppFlow.main(), tag)), 0, 1));
    }

    private static Bitmap generate(ImageLongJigsawActivity screen) {
        // Generating is reached through the import menu item and then a tap on the text of its
        // entry.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        AppFlow.tap(screen.getString(R.string.generate_jigsaw));
        // Decodes the .jpg that AppFlow.saved reports in the app's image directory.
        return BitmapFactory.decodeFile(AppFlow.saved(StoragePaths.getImageDir(), ".jpg").getPath());
    }

    @Test
    public void theAiLongImageStaysBehindSignIn() {
        ImageLongJigsawActivity screen = open("2-1");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        AppFlow.tap(screen.getString(R.string.ai_longimage));
        // For a guest, the AI long-image entry must open login instead of running.
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }

    @Test
    public void verticalJoinsThePicturesTopToBottomAtOneWidth() {
        Bitmap out = generate(open("2-1"));
        // Both 200 wide: the blue one doubled to 200x100, under the red one.
        assertEquals(200, out.getWidth());
        // Worked: blue is scaled by 200/100 = 2 to 200x100, and red's 300 rows plus blue's 100
        // give 400.
        assertEquals(400, out.getHeight());
        // y=250 lies in red's rows 0-299 and y=370 in blue's rows 300-399.
        assertEquals(Color.RED, near(out.getPixel(150, 250)));
        assertEquals(Color.BLUE, near(out.getPixel(150, 370)));
    }

    @Test
    public void draggingThePickedBlueOneBeforeTheRedOneJoinsItOnTop() {
        // These are the same two files as in open, but the picker is driven by hand so the order
        // can change before confirming.
        image("red.jpg", 200, 300, Color.RED).setLastModified(System.currentTimeMillis() + 100_000);
        image("blue.jpg", 100, 50, Color.BLUE);
        MediaPickerActivity picker = launch(AppFlow.openTool(AppFlow.main(), "2-1"));
        RecyclerView grid = picker.findViewById(R.id.media_picker_list);
        AppFlow.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        for (int position = 0; position < 2; position++) {
            // Lays out the grid before each lookup so the view holder for that position exists.
            AppFlow.layout(grid);
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_7f0901fe).performClick();
        }
        // A long press on the second picked file in the strip, then a drag to the start.
        RecyclerView strip = picker.findViewById(R.id.media_picker_selected_list);
        AppFlow.layout(strip);
        View second = strip.findViewHolderForAdapterPosition(1).itemView;
        float y = second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN at the second item, then a long press, starts the drag. The moves step 10 px left
        // until one item width past the strip's start, and the strip is laid out at each step so
        // the item follows.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, second.getLeft() + 5, y, 0));
        second.findViewById(R.id.iv_photo).performLongClick();
        for (float x = second.getLeft(); x >= -second.getWidth(); x -= 10) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, x, y, 0));
            AppFlow.layout(strip);
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 0, y, 0));
        // Runs posted main-looper work for up to a second so the reorder settles before
        // confirming.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        picker.findViewById(R.id.media_picker_confirm).performClick();

        Bitmap out = generate(launch(AppFlow.next(picker)));
        // Blue now sits on top and red at the bottom, the reverse of the pick order.
        assertEquals(Color.BLUE, near(out.getPixel(100, 50)));
        assertEquals(Color.RED, near(out.getPixel(100, out.getHeight() - 50)));
    }

    @Test
    public void horizontalJoinsThePicturesSideBySideWithTheChosenBorderBetween() {
        ImageLongJigsawActivity screen = open("2-2");
        // Lays out the whole window so the seek bar has a real width to drag across.
        AppFlow.layout(screen.getWindow().getDecorView());
        screen.findViewById(R.id.border_style_two).performClick();
        DiscreteSeekBar width = screen.findViewById(R.id.border_width_seek_bar);
        // Drags the border seek bar from its left edge to its middle.
        AppFlow.drag(width, 0, 5, width.getWidth() / 2f, 5);
        // The border is scaled like the pictures, by 300 over the list's height. For example,
        // progress 10 on a list 600 high gives round(10*300/600) = 5 px in the output.
        int border = Math.round(width.getProgress() * 300f / screen.findViewById(R.id.recyclerView).getHeight());
        Bitmap out = generate(screen);
        // Both 300 high (the blue one 600x300), a border of the list's width scaled alike between.
        assertEquals(800 + border, out.getWidth());
        assertEquals(300, out.getHeight());
        assertEquals(Color.RED, near(out.getPixel(150, 250)));
        // The border occupies columns 200 to 200+border; its middle must be white.
        assertEquals(Color.WHITE, near(out.getPixel(200 + border / 2, 150)));
        // Blue spans columns 200+border to 800+border, so 700+border is inside it.
        assertEquals(Color.BLUE, near(out.getPixel(700 + border, 250)));
    }

    @Test
    public void imageMovieShowsTheFirstPictureWholeAndTheLowerPartOfTheNext() {
        Bitmap out = generate(open("2-3"));
        // The blue one, 200x100 at the common width, slides 70% under the red one: 30 lines show.
        assertEquals(200, out.getWidth());
        // Worked: 300 rows of red plus 30% of blue's 100 rows gives 330.
        assertEquals(330, out.getHeight());
        assertEquals(Color.RED, near(out.getPixel(150, 290)));
        // y=315 falls in the 30 blue rows, 300-329.
        assertEquals(Color.BLUE, near(out.getPixel(150, 315)));
    }

    @Test
    public void theEditStepOpensTheMarkerAndItsDrawingComesBackIntoTheJigsaw() {
        ImageLongJigsawActivity screen = open("2-1");
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Tapping the first row brings up the choices, among them edit.
        AppFlow.tapRow(list, 0);
        AppFlow.tap(screen.getString(R.string.edit));
        ImageMarkerActivity marker = launch(AppFlow.next(screen));
        // The marker's parts are found by child position: the root's child 0 is the image view,
        // and child 2 holds the tool buttons.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) marker.findViewById(android.R.id.content)).getChildAt(0);
        me.minetsh.imaging.view.IMGView img = (me.minetsh.imaging.view.IMGView) root.getChildAt(0);
        // saveBitmap returns non-null only once the image has loaded, so the test waits for that
        // before drawing.
        AppFlow.waitFor(() -> img.saveBitmap() != null);
        ((android.view.ViewGroup) root.getChildAt(2)).getChildAt(1).performClick(); // the pen, white
        img.draw(new android.graphics.Canvas(Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = img.getHeight() / 2f;
        // Draws a horizontal stroke across the middle of the image, from 10% to 90% of its width.
        AppFlow.drag(img, img.getWidth() * 0.1f, y, img.getWidth() / 2f, y, img.getWidth() * 0.9f, y);
        ((android.view.ViewGroup) root.getChildAt(2)).getChildAt(7).performClick(); // save
        // The marker closes and the jigsaw shows its file in the red picture's place.
        java.io.File edited = AppFlow.saved(StoragePaths.getImageDir(), ".jpg");
        // The test waits for the marker to finish before reading the jigsaw's list.
        AppFlow.waitFor(marker::isFinishing);
        // The first list item now holds the edited file's path in place of the red picture.
        assertEquals(edited.getPath(), ((com.lcw.daodaopic.entity.MediaFile) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(0)).getPath());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_import));
        AppFlow.tap(screen.getString(R.string.generate_jigsaw));
        // Waits for two .jpg files, the edited one and the joined one, and for the confirm dialog
        // after generating.
        AppFlow.waitFor(() -> AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").size() == 2 && AppFlow.showing(screen.getString(R.string.confirm)));
        // The joined picture is whichever .jpg is not the edited file.
        java.io.File joined = AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").stream().filter(f -> !f.equals(edited)).findFirst().get();
        Bitmap out = BitmapFactory.decodeFile(joined.getPath());
        // The edited red picture on top, the white line across its middle; the blue one under it.
        assertEquals(400, out.getHeight());
        // Row 150 is the middle of red's 300 rows, where the white stroke runs.
        assertEquals(Color.WHITE, near(out.getPixel(100, 150)));
        assertEquals(Color.RED, near(out.getPixel(100, 250)));
        assertEquals(Color.BLUE, near(out.getPixel(150, 370)));
    }
}
