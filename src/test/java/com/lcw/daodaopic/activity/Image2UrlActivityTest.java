/*
 * Uploads a 120x80 green PNG picked in the 7-8 tool, waits for a link to appear, and downloads
 * that link with OkHttp. The downloaded bytes must match the file on disk exactly, and the copy
 * button must put the same link on the clipboard.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class Image2UrlActivityTest {

    @Test
    public void theUploadedImageIsServedAtTheLinkShown() throws Exception {
        File picture = AppFlow.image("a.png", 120, 80, Color.GREEN);
        Image2UrlActivity screen = launch(pick(launch(openTool(AppFlow.main(), "7-8")), 0));
        TextView link = screen.findViewById(R.id.result_url_text_view);
        screen.findViewById(R.id.upload_text_view).performClick();
        // The upload is asynchronous, and a non-empty link text marks it as finished.
        AppFlow.waitFor(() -> link.getText().length() > 0);
        String url = link.getText().toString();
        // execute makes the download synchronous, and try-with-resources closes the response
        // afterwards.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Byte-for-byte equality shows the served file is the very file that was uploaded, not
            // a re-encoded one.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), response.body().bytes());
        }
        screen.findViewById(R.id.copy_text_view).performClick();
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        // The copied clip holds the exact link text that was downloaded.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
