/*
 * Tests where the splash screen goes. Without stored consent it opens ProtocolActivity and
 * finishes. With consent and fetched server params it stays for the server's delay of 3000 ms and
 * shows the server's picture. The skip button or the end of that time then opens NewMainActivity.
 * A stored config with shown true and an empty content list sends it on at once.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import helper.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheConsentScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first start no consent is stored, so the consent screen opens straight away.
        assertEquals(ProtocolActivity.class.getName(), AppFlow.next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLaterStartSkipsConsentAndTheSplashGoesOnWhenItsTimeIsUp() {
        AppFlow.server();
        ConfigManager.setProtocolAgreed(true);
        // The server must be up and the params fetched before the splash starts, so it reads the
        // server's settings.
        assertTrue(ConfigManager.fetchParams());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No next screen yet and the splash still open: it is waiting out its delay.
        assertNull(AppFlow.next(splash));
        assertFalse(splash.isFinishing());
        // The server's splash lasts 3000 ms.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(NewMainActivity.class.getName(), AppFlow.next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theServersSplashPictureShowsAndSkipGoesOn() {
        AppFlow.server();
        ConfigManager.setProtocolAgreed(true);
        assertTrue(ConfigManager.fetchParams());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.splash_image);
        // The picture loads asynchronously, so the test waits for a drawable and then checks it
        // has a real width.
        AppFlow.waitFor(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);

        splash.findViewById(R.id.splash_skipButton).performClick();
        Intent next = AppFlow.next(splash);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aShownSplashWithoutPicturesGoesStraightToTheMainScreen() throws InterruptedException {
        ConfigManager.setProtocolAgreed(true);
        // Every background fetch of the parameters ends first, so none overwrites the value below.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins every thread named config-params, whose write to the same preferences could
            // otherwise land after the one below.
            if ("config-params".equals(thread.getName())) {
                thread.join();
            }
        }
        // commit writes synchronously, so the config is stored before the activity reads it:
        // shown, 3000 ms delay, no content.
        RuntimeEnvironment.getApplication().getSharedPreferences("ddp_server_params", Context.MODE_PRIVATE).edit()
                .putString("PARAMS_SPLASH_CONTENT", "{\"shown\":true,\"delayTime\":3000,\"content\":[]}").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Even with shown true and a 3000 ms delay, an empty content list leads on at once,
        // without advancing the clock.
        assertEquals(NewMainActivity.class.getName(), AppFlow.next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
