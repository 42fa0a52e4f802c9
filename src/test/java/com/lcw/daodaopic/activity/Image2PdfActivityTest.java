package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.PdfShadows;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfShadows.Document.class, PdfShadows.Renderer.class, PdfShadows.RendererPage.class})
public class Image2PdfActivityTest {

    private Image2PdfActivity openWithTwoImages() {
        image("a.jpg", 200, 300, Color.RED);
        image("b.jpg", 300, 200, Color.BLUE);
        Image2PdfActivity screen = launch(pick(launch(openTool(AppFlow.main(), "6-1")), 0, 1));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        AppFlow.clickInDialog(screen.getString(R.string.add_watermark_pdf_30));
        return screen;
    }

    @Test
    public void twoImagesMakeATwoPagePdf() throws Exception {
        Image2PdfActivity screen = openWithTwoImages();
        AppFlow.inDialog(EditText.class).setText("trip");
        AppFlow.clickInDialog(screen.getString(R.string.btn_ok));
        File pdf = new File(StoragePaths.getPdfDir(), "trip.pdf");
        AppFlow.waitFor(() -> !screen.loadingDialog.isShowing() && pdf.length() > 0);
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        Matcher pages = Pattern.compile("/Type\\s*/Page\\b(?!s)").matcher(text);
        int count = 0;
        while (pages.find()) {
            count++;
        }
        assertEquals(2, count);
    }

    @Test
    public void anEmptyNameKeepsTheDialogOpen() {
        Image2PdfActivity screen = openWithTwoImages();
        AppFlow.clickInDialog(screen.getString(R.string.btn_ok));
        assertEquals(screen.getString(R.string.file_name_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
