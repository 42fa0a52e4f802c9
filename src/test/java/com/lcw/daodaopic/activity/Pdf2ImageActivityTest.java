/*
 * Tests the PDF-to-image tool. A file handed back from the system picker goes to
 * Pdf2ImageActivity, which renders each page into a grid; selecting all and saving writes one JPEG
 * per page to the image folder. PdfShadows stand in for the platform PDF document and renderer so
 * pages can be written and rendered under Robolectric. A file that is not a PDF is turned away at
 * the main screen with a toast.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.PdfShadows;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfShadows.Document.class, PdfShadows.Renderer.class, PdfShadows.RendererPage.class})
public class Pdf2ImageActivityTest {

    /** 6-2 opens the system file picker; the file it hands back goes on from the main screen. */
    private Intent pickFile(NewMainActivity main, File file) {
        Intent filePicker = AppFlow.openTool(main, "6-2");
        assertEquals(Intent.ACTION_GET_CONTENT, filePicker.getAction());
        // Plays the picker's answer back to the main screen as if the user had chosen this file.
        Shadows.shadowOf(main).receiveResult(filePicker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppFlow.idle();
        // Null when the main screen started nothing, which the refusal test relies on.
        return AppFlow.next(main);
    }

    @Test
    public void eachPageBecomesAnImage() throws Exception {
        File pdf = new File(StoragePaths.getPdfDir(), "red.pdf");
        pdf.getParentFile().mkdirs();
        PdfDocument document = new PdfDocument();
        for (int i = 1; i <= 2; i++) {
            // Each page is 595 by 842 points, and page numbers start at 1.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, i).create());
            page.getCanvas().drawColor(Color.RED);
            document.finishPage(page);
        }
        document.writeTo(new FileOutputStream(pdf));
        Pdf2ImageActivity screen = AppFlow.launch(pickFile(AppFlow.main(), pdf));
        AppFlow.clickInDialog(screen.getString(R.string.resolution_low));
        RecyclerView grid = screen.findViewById(R.id.pdf_2_image_media_list);
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gif_clip_select_all));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gif_clip_save_to_album));
        AppFlow.waitFor(() -> AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").size() == 2);
        Bitmap page = BitmapFactory.decodeFile(AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").get(0).getPath());
        assertEquals(720, page.getWidth());
        // The saved page is scaled to 720 wide with its ratio kept: 842 × 720 / 595 ≈ 1018.9, and
        // the slack of 2 allows for rounding.
        assertEquals(1018, page.getHeight(), 2);
        // Near the middle of the page; the slack of 8 covers JPEG color drift.
        assertEquals(255, Color.red(page.getPixel(360, 500)), 8);
    }

    @Test
    public void aFileThatIsNoPdfIsRefused() {
        File picture = AppFlow.image("a.jpg", 50, 50, Color.RED);
        NewMainActivity main = AppFlow.main();
        assertEquals(null, pickFile(main, picture));
        assertEquals(main.getString(R.string.toast_open_file_error), ShadowToast.getTextOfLatestToast());
    }
}
