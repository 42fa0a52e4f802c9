/*
 * Shares a picture and a cache-dir file through ShareUtil. The chooser must wrap one
 * ACTION_SEND_MULTIPLE intent with two stream URIs, both under DaoDaoPicProvider's authority, each
 * reading back byte for byte as its source file.
 */
package com.lcw.daodaopic.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import util.ShareUtil;

@RunWith(RobolectricTestRunner.class)
public class DaoDaoPicProviderTest {

    @Test
    public void sharedPicturesAreReadThroughTheProvider() throws Exception {
        NewMainActivity main = AppFlow.main();
        File picture = AppFlow.image("share.png", 30, 20, Color.GREEN);
        File cached = new File(main.getCacheDir(), "out.zip");
        // A non-image file with known content, three bytes, so the check covers more than
        // pictures.
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        ShareUtil.shareFiles(main, List.of(picture.getPath(), cached.getPath()));
        Intent chooser = AppFlow.next(main);

        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        File[] files = {picture, cached};
        // Pairs URI i with files[i], which relies on the URIs keeping the order of the paths
        // passed to shareFiles.
        for (int i = 0; i < 2; i++) {
            assertEquals(DaoDaoPicProvider.getProviderAuthority(main), uris.get(i).getAuthority());
            try (InputStream in = main.getContentResolver().openInputStream(uris.get(i))) {
                assertArrayEquals(Files.readAllBytes(files[i].toPath()), in.readAllBytes());
            }
        }
    }
}
