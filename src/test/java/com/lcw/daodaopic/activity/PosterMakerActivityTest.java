/*
 * Drives the poster maker, reached from the jigsaw type screen's poster button through the picture
 * picker. Picked pictures become stickers on PosterCanvasView. The background can be replaced by
 * another picked picture or tiled with a texture from the second category, and saving with the
 * transparent-background choice writes one PNG of the canvas's size to the image folder. Keeping
 * the background must send a signed-out person to login, and an unreadable pick is skipped.
 * Pictures get future dates where a test needs one at the picker's first index.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.poster.PosterCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class PosterMakerActivityTest {

    @Test
    public void pickedPicturesAreStickersOnTheReplacedBackgroundOfTheSavedPoster() {
        image("a.png", 60, 60, Color.RED);
        image("b.png", 60, 60, Color.RED);
        // Dated 100 s ahead so it comes first in the picker; the picks at indexes 1 and 2 and the
        // later pick at 0 rely on this.
        image("bg.png", 300, 300, Color.BLUE).setLastModified(System.currentTimeMillis() + 100_000);
        NewMainActivity main = AppFlow.main();
        TemplateJigsawTypeActivity type = launch(new Intent(main, TemplateJigsawTypeActivity.class));
        type.findViewById(R.id.btn_poster).performClick();
        PosterMakerActivity poster = launch(pick(launch(next(type)), 1, 2));
        PosterCanvasView canvas = poster.findViewById(R.id.canvasView);
        // Stickers load in the background, so the test waits for both.
        AppFlow.waitFor(() -> canvas.getSticker().size() == 2);

        poster.findViewById(R.id.layout_menu_replace).performClick();
        // The replace button opens the picker again, and index 0 is the blue background.
        pick(launch(next(poster)), 0);
        // Lays out the whole window so the canvas has a size before saving, because the saved
        // bitmap is compared with that size.
        AppFlow.layout(poster.getWindow().getDecorView());
        AppFlow.idle();
        poster.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppFlow.tap(poster.getString(R.string.BackgroundTransparent));

        List<File> saved = AppFlow.filesIn(StoragePaths.getImageDir(), ".png");
        assertEquals(1, saved.size());
        Bitmap out = BitmapFactory.decodeFile(saved.get(0).getPath());
        assertEquals(canvas.getWidth(), out.getWidth());
        assertEquals(canvas.getHeight(), out.getHeight());
        // The bottom-right corner is expected to be clear of the 60-pixel stickers, so it shows
        // the blue background.
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() - 1, out.getHeight() - 1));
        // Scans for any red pixel to prove that at least one sticker was drawn.
        assertTrue(contains(out, Color.RED));
    }

    @Test
    public void aTextureOfTheSecondCategoryTilesTheSavedPostersBackground() {
        image("a.png", 60, 60, Color.RED);
        image("b.png", 60, 60, Color.RED);
        TemplateJigsawTypeActivity type = launch(new Intent(AppFlow.main(), TemplateJigsawTypeActivity.class));
        type.findViewById(R.id.btn_poster).performClick();
        PosterMakerActivity poster = launch(pick(launch(next(type)), 0, 1));
        androidx.recyclerview.widget.RecyclerView categories = poster.findViewById(R.id.bg_list_rv);
        androidx.recyclerview.widget.RecyclerView textures = poster.findViewById(R.id.bg_detail_rv);
        // Two background categories are expected, and tapping row 1 selects the second.
        AppFlow.waitFor(() -> categories.getAdapter().getItemCount() == 2);
        AppFlow.tapRow(categories, 1);
        // The texture row holds a file path, decoded below to get the texture's top-left color.
        String texture = AppFlow.<String>rows(textures).get(0);
        AppFlow.tapRow(textures, 0);
        AppFlow.layout(poster.getWindow().getDecorView());
        poster.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppFlow.tap(poster.getString(R.string.BackgroundTransparent));

        Bitmap out = BitmapFactory.decodeFile(AppFlow.filesIn(StoragePaths.getImageDir(), ".png").get(0).getPath());
        // Expects the texture's top-left color in the output's bottom-right corner, as the tiled
        // texture places it there.
        assertEquals(BitmapFactory.decodeFile(texture).getPixel(0, 0), out.getPixel(out.getWidth() - 1, out.getHeight() - 1));
    }

    @Test
    public void keepingTheBackgroundSendsASignedOutPersonToSignInAndSavesNothing() {
        image("a.png", 60, 60, Color.RED);
        NewMainActivity main = AppFlow.main();
        TemplateJigsawTypeActivity type = launch(new Intent(main, TemplateJigsawTypeActivity.class));
        type.findViewById(R.id.btn_poster).performClick();
        PosterMakerActivity poster = launch(pick(launch(next(type)), 0));
        poster.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppFlow.tap(poster.getString(R.string.JustKeep));
        // For a signed-out person, saving with the kept background opens login instead.
        assertEquals(LoginActivity.class.getName(), next(poster).getComponent().getClassName());
        // Nothing is written before sign-in.
        assertTrue(AppFlow.filesIn(StoragePaths.getImageDir(), ".png").isEmpty());
    }

    @Test
    public void aPickedFileThatIsNoPictureIsSkippedAndTheNextBecomesASticker() throws Exception {
        image("a.png", 60, 60, Color.RED);
        File bad = image("bad.jpg", 60, 60, Color.RED);
        // Overwrites the file with text so it no longer decodes as a picture.
        Files.write(bad.toPath(), "not a picture".getBytes());
        // Dated ahead so the bad file sits at index 0 and a.png at index 1.
        bad.setLastModified(System.currentTimeMillis() + 100_000);
        TemplateJigsawTypeActivity type = launch(new Intent(AppFlow.main(), TemplateJigsawTypeActivity.class));
        type.findViewById(R.id.btn_poster).performClick();
        PosterMakerActivity poster = launch(pick(launch(next(type)), 0, 1));
        PosterCanvasView canvas = poster.findViewById(R.id.canvasView);
        // Only a.png becomes a sticker; the bad file is skipped without stopping the rest.
        AppFlow.waitFor(() -> canvas.getSticker().size() == 1);
    }

    /**
     * Scans row by row and returns at the first exact match; returns false when no pixel matches
     * or the bitmap is empty.
     */
    private static boolean contains(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
