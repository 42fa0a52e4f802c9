/*
 * Tests the sign tool reached through tag "8-8". The default sign is drawn once and its cross-fade
 * run to the end, then saved to the album. The test waits until the PNG exists and decodes, then
 * maps points from drawable coordinates through the preview's image matrix. Each point is doubled
 * to find it in the saved picture, which is twice the preview's width. A second test signs in and
 * expects generating new words to open the VIP page with a toast.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.filesIn;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class JuPaiActivityTest {

    @Test
    public void theSignOfTheDefaultWordsIsSavedAsShown() {
        JuPaiActivity jupai = launch(openTool(AppFlow.main(), "8-8"));
        ImageView preview = jupai.findViewById(R.id.iv_preview);
        // The preview image loads asynchronously; drawing and matrix mapping need its drawable.
        waitFor(() -> preview.getDrawable() != null);
        // Shows the preview once, as the screen does, and lets its cross-fade finish.
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));
        // 300 ms on the main looper lets the cross-fade started by the draw finish, so the saved
        // picture matches the final preview.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(300));

        jupai.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        clickInDialog(jupai.getString(R.string.save_to_album));
        String dir = StoragePaths.getImageDir();
        // The file can appear before it is fully written, so the wait also requires it to decode
        // to a non-null bitmap.
        waitFor(() -> filesIn(dir, ".png").size() == 1
                && BitmapFactory.decodeFile(filesIn(dir, ".png").get(0).getPath()) != null);
        Bitmap saved = BitmapFactory.decodeFile(filesIn(dir, ".png").get(0).getPath());
        assertEquals(preview.getWidth() * 2, saved.getWidth());
        // The sign: a black pole under the board's middle, on the white background asked for.
        int w = preview.getDrawable().getIntrinsicWidth();
        int h = preview.getDrawable().getIntrinsicHeight();
        // Drawable coordinates: (0.5w, 0.75h) is the pole under the board's middle; (0.05w, 0.95h)
        // is the background near the lower-left corner.
        float[] points = {w * 0.5f, h * 0.75f, w * 0.05f, h * 0.95f};
        // mapPoints turns drawable coordinates into view coordinates in place; doubling them then
        // matches the saved picture's double scale.
        preview.getImageMatrix().mapPoints(points);
        assertEquals(Color.BLACK, saved.getPixel((int) (points[0] * 2), (int) (points[1] * 2)));
        assertEquals(Color.WHITE, saved.getPixel((int) (points[2] * 2), (int) (points[3] * 2)));
    }

    @Test
    public void newWordsStayBehindTheVipGate() {
        JuPaiActivity jupai = launch(openTool(AppFlow.main(), "8-8"));
        // Signing in after launch still reaches the generate button's member check.
        AppFlow.signIn();
        jupai.findViewById(R.id.btn_generate).performClick();
        // Runs pending main-thread work so that the started activity and the toast are recorded.
        AppFlow.idle();
        assertEquals(OpenVipActivity.class.getName(), next(jupai).getComponent().getClassName());
        assertEquals(jupai.getString(R.string.vip_tips), ShadowToast.getTextOfLatestToast());
    }
}
