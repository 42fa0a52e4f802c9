/*
 * Opens the AI mosaic screen directly on a 200x200 white JPEG, after granting storage and logging
 * out. The AI button first sends a logged-out user to sign in, then sends a signed-in non-member
 * to the membership screen. After the no-text toast, a drag across the whole mosaic view and a
 * share save produce a JPEG that is still 200 wide.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.mosaic.MosaicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageAiMosaicActivityTest {

    @Test
    public void aiMosaicAsksForVipAndTheHandMosaicIsSaved() {
        grantStorage();
        // Logging out makes the first tap meet the sign-in check before the membership check.
        helper.UserManager.logout();
        String path = image("a.jpg", 200, 200, Color.WHITE).getPath();
        ImageAiMosaicActivity ai = launch(new Intent(RuntimeEnvironment.getApplication(), ImageAiMosaicActivity.class)
                .putExtra("IMAGE_PATH", path));
        ai.findViewById(R.id.ai_magic).performClick();
        assertEquals(LoginActivity.class.getName(), next(ai).getComponent().getClassName());
        signIn();
        ai.findViewById(R.id.ai_magic).performClick();
        assertEquals(OpenVipActivity.class.getName(), next(ai).getComponent().getClassName());
        // The stand-in server's OCR finds no words.
        waitFor(() -> "未识别到文字喵～".equals(ShadowToast.getTextOfLatestToast()));

        MosaicView view = ai.findViewById(R.id.mosaic_view);
        // The view has no size until layout, so the drag is retried through waitFor until drag
        // reports success.
        waitFor(() -> drag(view, 0, 0, view.getWidth(), view.getHeight()));
        ai.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        clickInDialog(ai.getString(R.string.share_image));
        // The saved file keeps the source picture's width of 200.
        assertEquals(200, BitmapFactory.decodeFile(saved(StoragePaths.getImageDir(), ".jpg").getPath()).getWidth());
    }
}
