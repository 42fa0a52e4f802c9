/*
 * Checks the 6-1 picture-to-PDF tool with the PDF classes shadowed by PdfShadows, so pages can be
 * read back through PdfRenderer. Two pictures, one tall and one wide, saved under a typed name
 * become a two-page PDF in the PDF directory, with each page's height following its picture's
 * proportions. Confirming the name dialog with an empty name shows a hint toast and leaves the
 * dialog open. Both tests start from nameDialog, which goes as far as the name prompt.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.PdfShadows;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfShadows.Document.class, PdfShadows.Renderer.class, PdfShadows.RendererPage.class})
public class Image2PdfActivityTest {

    /** 6-1 with two pictures, up to the name dialog of a plain save. */
    private Image2PdfActivity nameDialog() {
        image("a.jpg", 200, 300, Color.RED);
        image("b.jpg", 300, 200, Color.BLUE);
        // The tool is opened from the main screen, which starts the picker; the intent returned by
        // picking positions 0 and 1 then starts the PDF screen.
        Image2PdfActivity screen = launch(AppFlow.pick(launch(AppFlow.openTool(AppFlow.main(), "6-1")), 0, 1));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // Choosing this dialog entry is what brings up the name prompt.
        AppFlow.clickInDialog(screen.getString(R.string.add_watermark_pdf_30));
        return screen;
    }

    @Test
    public void twoImagesMakeATwoPagePdf() throws Exception {
        Image2PdfActivity screen = nameDialog();
        AppFlow.inDialog(EditText.class).setText("trip");
        AppFlow.clickInDialog(screen.getString(R.string.btn_ok));
        File pdf = new File(StoragePaths.getPdfDir(), "trip.pdf");
        // Writing runs in the background, so the file counts as ready only once the loading dialog
        // is gone and the file is non-empty.
        AppFlow.waitFor(() -> !screen.loadingDialog.isShowing() && pdf.length() > 0);
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
        assertEquals(2, renderer.getPageCount());
        // A4 wide, as high as each picture's shape asks, in pick order (the newest, b.jpg, first).
        assertEquals(397, renderer.openPage(0).getHeight());
        // On a page 595 points wide, the 300x200 b.jpg gives 595 * 200 / 300 ≈ 397, and the
        // 200x300 a.jpg gives 595 * 300 / 200 ≈ 893.
        assertEquals(893, renderer.openPage(1).getHeight());
    }

    @Test
    public void anEmptyNameKeepsTheDialogOpen() {
        Image2PdfActivity screen = nameDialog();
        // No name has been typed, so the field is still empty when OK is tapped.
        AppFlow.clickInDialog(screen.getString(R.string.btn_ok));
        assertEquals(screen.getString(R.string.file_name_hint), ShadowToast.getTextOfLatestToast());
        // The dialog still showing confirms that the empty name did not dismiss it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
