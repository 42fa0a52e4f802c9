/*
 * Exercises the settings screen reached from the mine tab. Turning off images after a confirm
 * dialog finishes the screen, and a fresh main activity then holds no ExploreFragment. The image
 * folder dialog rejects an empty path and stores a typed folder in a normalised form, and the
 * share password can be removed. The update entry hands the download to the app updater's service,
 * whose file, offered for install, must match the server's apk byte for byte.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import fragment.ExploreFragment;
import helper.ConfigManager;
import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Every test starts from a fresh main activity and opens settings through the settings row of
     * the mine tab.
     */
    private static SettingsActivity openSettings() {
        return launch(tapMine(AppFlow.main(), R.id.ll_settings));
    }

    @Test
    public void hidingImagesRestartsWithoutTheImagesTab() {
        SettingsActivity settings = openSettings();
        SwitchCompat showImages = settings.findViewById(R.id.sb_show_image_state);
        assertTrue(showImages.isChecked());
        settings.findViewById(R.id.ll_show_image).performClick();
        clickInDialog(settings.getString(R.string.confirm));
        assertFalse(showImages.isChecked());
        // The main looper is moved 600 ms, so the delayed work after the confirm can run before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(settings.isFinishing());
        // A new main activity is built from scratch, so its fragment list shows whether the saved
        // setting took effect.
        NewMainActivity restarted = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertFalse(restarted.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExploreFragment));
    }

    @Test
    public void imageFolderIsStoredAndSharePasswordDeleted() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.ll_edit_image_path).performClick();
        // An empty entry must give the empty_path toast, and the dialog is still there for the
        // second entry below.
        typeInDialog("");
        clickInDialog(settings.getString(R.string.ok));
        assertEquals(settings.getString(R.string.empty_path), toast());
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/My Saved");
        typeInDialog(folder.getPath() + "/");
        clickInDialog(settings.getString(R.string.ok));
        // The stored form differs from the typed one: ".../Pictures/My Saved/" becomes
        // ".../Pictures/MySaved", with the trailing slash and the space dropped, and that folder
        // must exist on disk.
        String stored = folder.getParent() + "/MySaved";
        assertEquals(stored, StoragePaths.getImageDir());
        assertTrue(new File(stored).isDirectory());
        assertEquals(stored, ((TextView) settings.findViewById(R.id.tv_image_path)).getText().toString());
        settings.findViewById(R.id.tv_delete_share_password).performClick();
        assertEquals("", ConfigManager.getSharePassword());
    }

    @Test
    public void updateIsDownloadedByTheAppUpdater() throws Exception {
        SettingsActivity settings = openSettings();
        // The badge is already visible before the tap, so an update is known to the screen on
        // opening.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_badge).getVisibility());
        settings.findViewById(R.id.ll_check_update).performClick();
        clickInDialog(settings.getString(R.string.ok));
        ShadowApplication app = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent download = app.getNextStartedService();
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(download.getComponent().getClassName());
        assertEquals("com.king.app.updater.service.DownloadService", service.getName());
        // Robolectric does not run a started service on its own, so the service is created here
        // and given one start command with the captured intent.
        Robolectric.buildService(service, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The install intent is held in a one-element array because the lambda cannot assign a
        // local; waitFor polls until an ACTION_VIEW activity has been started.
        waitFor(() -> (install[0] = app.getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("com.lcw.daodaopic.provider", install[0].getData().getAuthority());
        // The expected bytes are read from the same server file, so a cut-off or altered download
        // fails the array compare.
        byte[] expected = new URL(server.StandInServer.start() + "files/daodaopic-2.apk").openStream().readAllBytes();
        try (InputStream in = settings.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }
}
