/*
 * Tests the two ways LeiCaWaterMarkActivity gets a new logo: downloading one from the server's
 * list, or picking a local picture. Both tests reach the list through openList, which opens the
 * edit sheet and then the list screen. Both end in assertShowsWideLogo.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import util.CacheDirUtil;

@RunWith(RobolectricTestRunner.class)
public class CameraLogoDownloadLIstActivityTest {

    /** The edit sheet's logo row opens the server's logos; a tapped logo is downloaded and shown. */
    @Test
    public void aLogoDownloadedFromTheListReplacesTheStripLogo() {
        image("a.png", 400, 300, Color.GREEN);
        // Opens tool 3-6, ticks the only picture, a.png, in the picker, and launches the watermark
        // screen with it.
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0));
        CameraLogoDownloadLIstActivity list = openList(leica);
        // Position 1 is the first server logo, as position 0 holds the "+" entry.
        list.<RecyclerView>findViewById(R.id.rv_list).findViewHolderForAdapterPosition(1).itemView.performClick();

        // The list closes itself after the download, so the file is only checked once the download
        // has finished.
        AppFlow.waitFor(list::isFinishing);
        File file = new File(CacheDirUtil.getAppDir() + "/logo/logo-1.png");
        assertEquals(128, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertShowsWideLogo(leica);
    }

    /** The list's first entry, "+", takes the logo from the picker instead (TYPE_IMAGE_LEICA_LOGO). */
    @Test
    public void aPickedPictureBecomesTheLogo() {
        image("a.png", 400, 300, Color.GREEN);
        // Moving logo.png's modified time ten seconds ahead makes it the newest file. With the
        // picker listing newest first, position 1 is a.png for the screen and position 0 is
        // logo.png for the logo.
        image("logo.png", 200, 100, Color.RED).setLastModified(System.currentTimeMillis() + 10000);
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 1));
        CameraLogoDownloadLIstActivity list = openList(leica);
        list.<RecyclerView>findViewById(R.id.rv_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The logo picker is expected to start no further screen, so pick gives null here.
        assertEquals(null, pick(launch(AppFlow.next(list)), 0));

        assertTrue(list.isFinishing());
        assertShowsWideLogo(leica);
    }

    /** Opens the logo list from the screen's edit sheet and waits for the server's logos. */
    private static CameraLogoDownloadLIstActivity openList(LeiCaWaterMarkActivity leica) {
        leica.findViewById(R.id.editFab).performClick();
        AppFlow.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.editImageLogo).performClick();
        CameraLogoDownloadLIstActivity list = launch(AppFlow.next(leica));
        RecyclerView grid = list.findViewById(R.id.rv_list);
        // Two items: the "+" entry and the one logo the server lists.
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        AppFlow.layout(grid);
        return list;
    }

    /** The strip's logo is the new 2:1 picture (the built-in one is square); the sheet closed. */
    private static void assertShowsWideLogo(LeiCaWaterMarkActivity leica) {
        ImageView logo = leica.findViewById(R.id.logoImageView);
        AppFlow.waitFor(() -> logo.getDrawable() != null
                && logo.getDrawable().getIntrinsicWidth() == 2 * logo.getDrawable().getIntrinsicHeight());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
