/*
 * Creates FloatImageService under Robolectric, sets overlay permission through ShadowSettings, and
 * looks for the floating window in the shadow window manager's list of added views. With
 * permission, the window holding iv_image follows the alpha and rotation settings and leaves the
 * list after removeFloatView. Without permission, setImage adds no such window.
 */
package com.lcw.daodaopic.service;

import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** No screen of the app starts this service yet: the test binds it as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class FloatImageServiceTest {

    /**
     * Reads the views added to the application's WindowManager from its Robolectric shadow;
     * callers re-read it to see removals.
     */
    private static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    @Test
    public void showsTheFloatingWindowAndFollowsItsSettings() {
        AppFlow.grantStorage();
        File picture = AppFlow.image("float.png", 60, 40, Color.BLUE);
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatImageService> controller = Robolectric.buildService(FloatImageService.class, new Intent()).create();
        // Calls onBind directly instead of binding through a connection, then casts to
        // FloatServiceBinder to get the service instance.
        FloatImageService service = ((FloatImageService.FloatServiceBinder) controller.get().onBind(new Intent())).getService();
        // get() throws when no added view holds iv_image, so the test fails here if create or
        // onBind added no window.
        View window = windows().stream().filter(v -> v.findViewById(R.id.iv_image) != null).findFirst().get();
        ImageView image = window.findViewById(R.id.iv_image);

        // Glide decodes files only with androidx.exifinterface on the class path, which the build
        // lacks (see report): the picture itself is not checked here.
        service.setImage(picture.getAbsolutePath());
        service.setImageAlpha(0.5f);
        assertEquals(0.5f, image.getAlpha(), 0.001f);
        service.setRotation(90);
        // The rotation is read from the whole window view, not from the image inside it.
        assertEquals(90f, window.getRotation(), 0.001f);

        service.removeFloatView();
        // Compares by identity: the very view found earlier must have been removed.
        assertTrue(windows().stream().noneMatch(v -> v == window));
    }

    @Test
    public void showsNothingWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        FloatImageService service = Robolectric.buildService(FloatImageService.class, new Intent()).create().get();
        service.setImage("/nowhere.png");
        assertTrue(windows().stream().noneMatch(v -> v.findViewById(R.id.iv_image) != null));
        // Called although no window was shown; the test fails if this throws.
        service.removeFloatView();
    }
}
