package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import helper.StoragePaths;
import util.CacheDirUtil;

@RunWith(RobolectricTestRunner.class)
public class LeiCaWaterMarkActivityTest {

    /** 3-6: two picked photos are each saved with a white caption strip joined below them. */
    @Test
    public void eachPickedPhotoIsSavedWithItsCaptionStripBelow() {
        image("a.png", 400, 300, Color.GREEN);
        image("b.png", 400, 300, Color.GREEN);
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0, 1));
        AppFlow.signIn();
        leica.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        AppFlow.clickInDialog(leica.getString(R.string.text_save_to_folder_local));
        AppFlow.waitFor(() -> AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg").size() == 2);

        for (File file : AppFlow.filesIn(StoragePaths.getImageDir(), ".jpg")) {
            Bitmap out = BitmapFactory.decodeFile(file.getPath());
            assertEquals(400, out.getWidth());
            assertTrue(out.getHeight() > 310);
            assertEquals(Color.GREEN, AppFlow.near(out.getPixel(300, 150)));
            assertEquals(Color.WHITE, AppFlow.near(out.getPixel(200, (300 + out.getHeight()) / 2)));
            assertTrue("the model in dark letters at the strip's left", dark(out, 0, 304, 60, out.getHeight()));
        }
    }

    /** The edit sheet's logo row opens the server's logos; a tapped logo is downloaded and shown. */
    @Test
    public void aLogoDownloadedFromTheListReplacesTheStripLogo() {
        image("a.png", 400, 300, Color.GREEN);
        LeiCaWaterMarkActivity leica = launch(pick(launch(openTool(AppFlow.main(), "3-6")), 0));
        ImageView logo = leica.findViewById(R.id.logoImageView);
        leica.findViewById(R.id.editFab).performClick();
        AppFlow.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.editImageLogo).performClick();
        CameraLogoDownloadLIstActivity list = launch(AppFlow.next(leica));
        RecyclerView grid = list.findViewById(R.id.rv_list);
        AppFlow.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        AppFlow.layout(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        File file = new File(CacheDirUtil.getAppDir() + "/logo/logo-1.png");
        AppFlow.waitFor(list::isFinishing);
        assertEquals(128, BitmapFactory.decodeFile(file.getPath()).getWidth());
        AppFlow.waitFor(() -> logo.getDrawable() != null
                && logo.getDrawable().getIntrinsicWidth() == 2 * logo.getDrawable().getIntrinsicHeight());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    private static boolean dark(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
