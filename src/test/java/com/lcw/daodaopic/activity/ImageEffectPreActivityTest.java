/*
 * Checks how the cut-out entry screen routes a camera photo. The TYPE extra chooses the toolbar
 * title and the type passed on. A guest tapping the photo button is sent to login, while a
 * signed-in user with camera permission gets a capture intent. The tests play the camera by
 * copying a generated image to TempImagePaths.resultImagePath and delivering RESULT_OK with no
 * data. The screen must then open ImageSegActivity with that path and the same TYPE. Launched
 * without TYPE, the screen finishes at once.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.TempImagePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageEffectPreActivityTest {

    @Test
    public void aCameraPhotoOpensTheAvatarCutOut() throws Exception {
        NewMainActivity main = AppFlow.main();
        ImageEffectPreActivity pre = AppFlow.launch(new Intent(main, ImageEffectPreActivity.class)
                .putExtra("TYPE", "TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR"));
        // The toolbar title follows the TYPE extra, here the avatar cut-out string.
        assertEquals(pre.getString(R.string.string_image_seg_avatar),
                ((Toolbar) pre.findViewById(R.id.app_bar_toolbar)).getTitle().toString());
        pre.findViewById(R.id.btn_user_photo).performClick();
        assertEquals(LoginActivity.class.getName(), AppFlow.next(pre).getComponent().getClassName());

        // Both sign-in and the camera permission are in place before the second tap, which must
        // then yield the capture intent.
        AppFlow.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pre.findViewById(R.id.btn_user_photo).performClick();
        Intent camera = AppFlow.next(pre);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(TempImagePaths.resultImagePath);
        // The result carries no data intent, so the screen can only find the photo at the fixed
        // path; the file must be there before receiveResult.
        java.nio.file.Files.copy(AppFlow.image("shot.jpg", 200, 300, Color.GREEN).toPath(), photo.toPath());
        shadowOf(pre).receiveResult(camera, Activity.RESULT_OK, null);
        Intent seg = AppFlow.next(pre);
        assertEquals(ImageSegActivity.class.getName(), seg.getComponent().getClassName());
        assertEquals(photo.getPath(), seg.getStringExtra("IMAGE_PATH"));
        // TYPE is passed on unchanged; the next test checks the same for the plain cut-out type.
        assertEquals("TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR", seg.getStringExtra("TYPE"));
    }

    @Test
    public void aCameraPhotoOpensThePlainCutOutToo() throws Exception {
        ImageEffectPreActivity pre = AppFlow.launch(new Intent(AppFlow.main(), ImageEffectPreActivity.class)
                .putExtra("TYPE", "TYPE_IMAGE_EFFECT_IMAGE_SEG"));
        AppFlow.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pre.findViewById(R.id.btn_user_photo).performClick();
        Intent camera = AppFlow.next(pre);
        java.nio.file.Files.copy(AppFlow.image("shot.jpg", 200, 300, Color.GREEN).toPath(),
                new File(TempImagePaths.resultImagePath).toPath());
        shadowOf(pre).receiveResult(camera, Activity.RESULT_OK, null);
        // The plain type reaches the cut-out screen just as the avatar type does.
        assertEquals("TYPE_IMAGE_EFFECT_IMAGE_SEG", AppFlow.next(pre).getStringExtra("TYPE"));
    }

    @Test
    public void openedWithoutATypeItJustCloses() {
        NewMainActivity main = AppFlow.main();
        ImageEffectPreActivity pre = AppFlow.launch(new Intent(main, ImageEffectPreActivity.class));
        // No TYPE extra means the screen closes itself during launch.
        assertTrue(pre.isFinishing());
    }
}
