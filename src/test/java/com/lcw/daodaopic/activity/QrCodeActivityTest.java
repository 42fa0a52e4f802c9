/*
 * Tests the QR code tool, opened as tag 8-1. Text and a size go in, one menu item makes the code
 * and another saves it as a PNG in the image folder, and the saved file is read back with the
 * ZXing reader to prove it holds the text. A picked logo must sit in the center without breaking
 * the read, empty text must produce nothing, and the size field must clamp large input.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    /**
     * Raw item ids given to onOptionsItemSelected for the make and save actions; the tests expect
     * the screen to answer to these exact values.
     */
    private static final int MAKE = 0x7f090062;
    private static final int SAVE = 0x7f090067;

    @Test
    public void aSavedCodeReadsBackAsTheText() throws Exception {
        QrCodeActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "8-1"));
        ((EditText) screen.findViewById(R.id.contentInput)).setText("https://example.com/qr");
        ((EditText) screen.findViewById(R.id.sizeInput)).setText("300");
        screen.onOptionsItemSelected(new RoboMenuItem(MAKE));
        screen.onOptionsItemSelected(new RoboMenuItem(SAVE));
        List<File> saved = AppFlow.filesIn(StoragePaths.getImageDir(), ".png");
        assertEquals(1, saved.size());
        Bitmap code = BitmapFactory.decodeFile(saved.get(0).getPath());
        // The bitmap's width equals the typed size, 300.
        assertEquals(300, code.getWidth());
        // getPixels copies all 300 × 300 ARGB values row by row, with a stride of 300, for ZXing's
        // luminance source.
        int[] pixels = new int[300 * 300];
        code.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // HybridBinarizer turns luminance into black and white, and QRCodeReader throws if it
        // finds no code, which fails the test.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals("https://example.com/qr", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void noTextMakesNoCode() {
        QrCodeActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "8-1"));
        ((EditText) screen.findViewById(R.id.sizeInput)).setText("300");
        screen.onOptionsItemSelected(new RoboMenuItem(MAKE));
        // Making with no text shows data_notice5; saving then finds nothing and shows no_record.
        assertEquals(screen.getString(R.string.data_notice5), ShadowToast.getTextOfLatestToast());
        screen.onOptionsItemSelected(new RoboMenuItem(SAVE));
        assertEquals(screen.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppFlow.filesIn(StoragePaths.getImageDir(), ".png").size());
    }

    @Test
    public void aPickedLogoSitsInTheMiddleAndTheCodeStillReads() throws Exception {
        AppFlow.image("logo.png", 100, 100, Color.RED);
        QrCodeActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "8-1"));
        ((EditText) screen.findViewById(R.id.contentInput)).setText("https://example.com/qr");
        ((EditText) screen.findViewById(R.id.sizeInput)).setText("300");
        screen.findViewById(R.id.logoImageView).performClick();
        // The logo click opens the picker, and index 0 is the only picture, logo.png.
        AppFlow.pick(AppFlow.launch(AppFlow.next(screen)), 0);
        ImageView code = screen.findViewById(R.id.qrPreview);
        // The preview fills in once the logo loads, so the test waits before saving.
        AppFlow.waitFor(() -> code.getDrawable() != null);
        // There is no make call here, because the picked logo has already produced a preview.
        screen.onOptionsItemSelected(new RoboMenuItem(SAVE));
        Bitmap saved = BitmapFactory.decodeFile(AppFlow.filesIn(StoragePaths.getImageDir(), ".png").get(0).getPath());
        // (170,170) lies 20 pixels off the center (150,150), inside the red logo; (125,125) lies
        // outside it and is expected black.
        assertEquals(Color.RED, saved.getPixel(170, 170));
        assertEquals(Color.BLACK, saved.getPixel(125, 125));
        int[] pixels = new int[300 * 300];
        saved.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals("https://example.com/qr", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void anOverLongSizeIsCappedTo2048() {
        QrCodeActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "8-1"));
        EditText size = screen.findViewById(R.id.sizeInput);
        // Eleven nines are far past the limit, and the field rewrites itself to 2048 as the text
        // is set.
        size.setText("99999999999");
        assertEquals("2048", size.getText().toString());
    }
}
