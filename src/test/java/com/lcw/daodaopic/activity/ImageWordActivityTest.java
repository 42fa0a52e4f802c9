/*
 * Tests the text-on-picture tool, tag 8-5. The first test picks a red picture as the source and
 * types "hello" into the top text through its edit dialog. It then exports and checks that the
 * saved JPEG is twice the canvas layout's size and red in its corner. The second exports with the
 * top option and expects the top text to be visible again afterwards. The third presses refresh
 * and expects new text on top and an empty bottom text.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.filesIn;
import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;


import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageWordActivityTest {

    @Test
    public void wordsOverAPickedImageAreSavedAsOnePicture() {
        image("w.png", 300, 300, Color.RED);
        ImageWordActivity word = launch(openTool(AppFlow.main(), "8-5"));
        word.findViewById(R.id.id_src_image).performClick();
        // pick yields no new screen here; the picture comes back to the word screen, whose two
        // image views then both get a drawable.
        assertNull(pick(launch(next(word)), 0));
        ImageView picked = word.findViewById(R.id.id_src_image);
        ImageView background = word.findViewById(R.id.dst_image);
        waitFor(() -> picked.getDrawable() != null && background.getDrawable() != null);

        word.findViewById(R.id.top_text_layout).performClick();
        // The edit dialog opened by the tap is the latest dialog.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.top_text_input)).setText("hello");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the confirmed text reaches the top text view.
        AppFlow.idle();
        assertEquals("hello", ((TextView) word.findViewById(R.id.top_text)).getText().toString());

        word.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        clickInDialog(word.getString(R.string.export_bottom));
        String dir = StoragePaths.getImageDir();
        // Waits until the file exists and also decodes, so a half-written file is never read.
        waitFor(() -> filesIn(dir, ".jpg").size() == 1
                && BitmapFactory.decodeFile(filesIn(dir, ".jpg").get(0).getPath()) != null);
        Bitmap saved = BitmapFactory.decodeFile(filesIn(dir, ".jpg").get(0).getPath());
        android.view.View canvas = word.findViewById(R.id.canvas_layout);
        // The export is twice the canvas layout in each dimension; for example, a 300x400 canvas
        // gives 600x800.
        assertEquals(canvas.getWidth() * 2, saved.getWidth());
        assertEquals(canvas.getHeight() * 2, saved.getHeight());
        // The picked red picture fills the canvas behind the white text card.
        int corner = saved.getPixel(saved.getWidth() - 4, saved.getHeight() - 4);
        // Strong red with little green accepts JPEG noise but rejects white or a grey blend.
        assertTrue(Color.red(corner) > 200 && Color.green(corner) < 60);
    }

    @Test
    public void aPlaceholderLeftOutOfTheExportShowsAgain() {
        ImageWordActivity word = launch(openTool(AppFlow.main(), "8-5"));
        word.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // This export leaves the top text placeholder out, and afterwards the test waits for it to
        // show again.
        clickInDialog(word.getString(R.string.export_top));
        waitFor(() -> filesIn(StoragePaths.getImageDir(), ".jpg").size() == 1);
        waitFor(() -> word.findViewById(R.id.top_text).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void refreshPutsTheServersWordsOnTopAndClearsTheBottom() {
        ImageWordActivity word = launch(openTool(AppFlow.main(), "8-5"));
        TextView top = word.findViewById(R.id.top_text);
        word.findViewById(R.id.refresh).performClick();
        // Refresh fills the text asynchronously, so the top text is polled for the prefix.
        waitFor(() -> top.getText().toString().startsWith("image-word-"));
        assertEquals("", ((TextView) word.findViewById(R.id.bottom_text)).getText().toString());
    }
}
