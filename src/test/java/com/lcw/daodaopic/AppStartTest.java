/*
 * Walks the app from the splash screen through the consent screen to the main screen under
 * Robolectric, launching each screen from the intent the one before it produced and asserting
 * where that intent points. Once the main screen's tool list has items, the test lays out the
 * whole window at 1080 by 1920, draws it into a bitmap and writes it as a PNG. It then reads the
 * file back and checks that the image is not a single colour.
 */
package com.lcw.daodaopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.activity.NewMainActivity;
import com.lcw.daodaopic.activity.ProtocolActivity;
import com.lcw.daodaopic.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * README's start command: the app as a person starts it, from the splash through consent to the
 * main screen, saved as target/screenshot-main.png. ServedApplication starts the server first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsThroughConsentToTheMainScreenAndSavesAScreenshot() throws Exception {
        AppFlow.grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toConsent = AppFlow.next(splash);
        // Only the target class name is compared, so a splash that skips consent or goes anywhere
        // else fails here, before anything is launched.
        assertEquals(ProtocolActivity.class.getName(), toConsent.getComponent().getClassName());
        ProtocolActivity consent = AppFlow.launch(toConsent);
        // Confirming consent is what makes the consent screen produce the intent read on the next
        // line.
        consent.findViewById(R.id.tv_confirm).performClick();
        Intent toMain = AppFlow.next(consent);
        assertEquals(NewMainActivity.class.getName(), toMain.getComponent().getClassName());
        NewMainActivity main = AppFlow.launch(toMain);
        RecyclerView tools = main.findViewById(R.id.rv_tools);
        // The tool list may be filled after launch, so the test waits; a screenshot taken earlier
        // could show an empty list.
        AppFlow.waitFor(() -> tools.getAdapter().getItemCount() > 0);

        View decor = main.getWindow().getDecorView();
        // Measuring and laying out with EXACTLY gives the window the bitmap's exact size, so the
        // drawing fills the whole 1080 by 1920 image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File file = new File("target/screenshot-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Decoding the written file means the check below covers what reached disk, not only the
        // in-memory bitmap.
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[1080 * 1920];
        saved.getPixels(pixels, 0, 1080, 0, 0, 1080, 1920);
        // Every pixel is an ARGB int, and a blank render of 2,073,600 identical pixels gives one
        // distinct value, so the test fails with this message.
        assertTrue("one flat colour", Arrays.stream(pixels).distinct().count() > 1);
    }
}
