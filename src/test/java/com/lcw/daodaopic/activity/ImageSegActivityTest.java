/*
 * Drives the cut-out screen end to end under Robolectric. The open helper signs in, opens an
 * effect's intro with a chosen type, goes through the album prompt and the media picker, and
 * returns the launched cut-out screen. With the plain type, the tests expect a members-only tip
 * whose button opens the VIP page and closes the screen. With the avatar type, a sticker is added
 * from the sticker list and a newer picture is imported as background. The saved PNG must then be
 * one picture, scaled from the canvas, with the background at its corner.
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
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageSegActivityTest {

    /** Signed in, from the effect's intro through the album and picker to the cut-out screen. */
    private static ImageSegActivity open(String type) {
        // The picture has to exist before the picker opens, because the picker's first entry is
        // picked further down.
        image("me.jpg", 200, 300, Color.GREEN);
        NewMainActivity main = AppFlow.main();
        AppFlow.login();
        // The TYPE extra chooses which effect the intro leads to; the tests pass the plain and the
        // avatar cut-out types.
        Intent intro = new Intent(main, ImageEffectPreActivity.class).putExtra("TYPE", type);
        ImageEffectPreActivity pre = launch(intro);
        pre.findViewById(R.id.btn_album).performClick();
        AppFlow.tap(pre.getString(R.string.string_dialog_text_2));
        // Reads inside out: the picker started by the intro is launched, its first entry is
        // picked, and the intent that pick yields is launched as the cut-out screen.
        return launch(pick(launch(next(pre)), 0));
    }

    @Test
    public void theCutOutStaysBehindTheVipGate() {
        ImageSegActivity seg = open("TYPE_IMAGE_EFFECT_IMAGE_SEG");
        assertTrue(AppFlow.showing(seg.getString(R.string.tips_vip_only)));
        // Taps the tip's VIP button; the screen is expected to start the VIP page and finish
        // itself.
        AppFlow.tap(seg.getString(R.string.vip));
        assertEquals(OpenVipActivity.class.getName(), next(seg).getComponent().getClassName());
        assertTrue(seg.isFinishing());
    }

    @Test
    public void aServerStickerOnAnImportedBackgroundIsSavedAsOnePicture() {
        ImageSegActivity seg = open("TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR");
        // Closes the dialog that the avatar type shows on opening, by its cancel button, so that
        // the sticker button can be used next.
        AppFlow.tap(seg.getString(R.string.cancel));
        seg.findViewById(R.id.sticker_btn).performClick();
        StickerActivity stickers = launch(next(seg));
        androidx.recyclerview.widget.RecyclerView grid = stickers.findViewById(R.id.rv_sticker);
        // The sticker list fills asynchronously, so the test waits for at least one item before
        // laying the list out and tapping the first.
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        AppFlow.layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        PosterCanvasView canvas = seg.findViewById(R.id.poster_seg_canvas);
        // One sticker on the canvas means the tapped item was added to this screen's canvas.
        AppFlow.waitFor(() -> canvas.getSticker().size() == 1);

        // The later modification time puts bg.png ahead of me.jpg, so index 0 in the picker is
        // this blue background.
        image("bg.png", 300, 300, Color.BLUE).setLastModified(System.currentTimeMillis() + 100_000);
        seg.findViewById(R.id.tv_import).performClick();
        pick(launch(next(seg)), 0);
        AppFlow.layout(seg.getWindow().getDecorView());
        // Done when the drawn canvas is blue at its bottom-right pixel, which the sticker leaves
        // uncovered.
        AppFlow.waitFor(() -> corner(canvas) == Color.BLUE);
        seg.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Picks the save option that merges sticker and background into one file.
        AppFlow.tap("保存合成图（贴纸+背景）");
        // The saved-file notice shows once the file is written.
        AppFlow.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof androidx.appcompat.app.AlertDialog);

        List<File> saved = AppFlow.filesIn(StoragePaths.getImageDir(), ".png");
        // Exactly one PNG: the sticker and the background are not written as separate files.
        assertEquals(1, saved.size());
        Bitmap out = BitmapFactory.decodeFile(saved.get(0).getPath());
        // The saved width is the canvas width multiplied by TYPE_TRANSFORM, so the export is
        // larger than the view.
        assertEquals(canvas.getWidth() * PosterCanvasView.TYPE_TRANSFORM, out.getWidth());
        assertEquals(Color.BLUE, out.getPixel(out.getWidth() - 1, out.getHeight() - 1));
    }

    /** The bottom right pixel the canvas shows. */
    private static int corner(PosterCanvasView canvas) {
        // Draws the canvas into a new ARGB_8888 bitmap of its own size, so the pixel read is what
        // draw produces now.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(shown));
        return shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1);
    }
}
