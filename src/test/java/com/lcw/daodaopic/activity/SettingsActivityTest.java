package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import fragment.ExploreFragment;
import fragment.MineFragment;
import helper.ConfigManager;
import helper.StoragePaths;
import top.tordedor.foundation.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The settings screen as the mine tab opens it. */
    private static SettingsActivity openSettings() {
        NewMainActivity main = AppFlow.main();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        mine.getView().findViewById(R.id.ll_settings).performClick();
        return launch(next(main));
    }

    @Test
    public void hidingImagesRestartsWithoutTheImagesTab() {
        SettingsActivity settings = openSettings();
        SwitchCompat showImages = settings.findViewById(R.id.sb_show_image_state);
        assertTrue(showImages.isChecked());
        settings.findViewById(R.id.ll_show_image).performClick();
        clickInDialog(settings.getString(R.string.confirm));
        assertFalse(showImages.isChecked());
        assertEquals(false, SPUtil.get(settings, "SETTINGS_SHOW_IMAGE", true));
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(settings.isFinishing());
        NewMainActivity restarted = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertFalse(restarted.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExploreFragment));
    }

    @Test
    public void imageFolderIsStoredAndMade() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.ll_edit_image_path).performClick();
        AppFlow.typeInDialog("");
        clickInDialog(settings.getString(R.string.ok));
        assertEquals(settings.getString(R.string.empty_path), ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/My Saved");
        AppFlow.typeInDialog(folder.getPath() + "/");
        clickInDialog(settings.getString(R.string.ok));
        String stored = folder.getParent() + "/MySaved";
        assertEquals(stored, StoragePaths.getImageDir());
        assertTrue(new File(stored).isDirectory());
        assertEquals(stored, ((TextView) settings.findViewById(R.id.tv_image_path)).getText().toString());
    }

    @Test
    public void sharePasswordIsSetDeletedAndReset() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.ll_edit_share_password).performClick();
        AppFlow.typeInDialog("secret");
        clickInDialog(settings.getString(R.string.please_input_something));
        assertEquals("secret", ConfigManager.getSharePassword());
        settings.findViewById(R.id.tv_delete_share_password).performClick();
        assertEquals("", ConfigManager.getSharePassword());
        settings.findViewById(R.id.tv_reset_share_password).performClick();
        assertEquals(settings.getString(R.string.default_share_password), ConfigManager.getSharePassword());
    }

    @Test
    public void updateIsDownloadedByTheAppUpdater() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_badge).getVisibility());
        settings.findViewById(R.id.ll_check_update).performClick();
        clickInDialog(settings.getString(R.string.ok));
        Intent download = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.king.app.updater.service.DownloadService", download.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(download.getComponent().getClassName());
        Robolectric.buildService(service, download).create().startCommand(0, 1);
        Intent install = waitForInstall();
        assertEquals("com.lcw.daodaopic.provider", install.getData().getAuthority());
        byte[] expected = new URL(server.StandInServer.start() + "files/daodaopic-2.apk").openStream().readAllBytes();
        try (java.io.InputStream in = settings.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    private static Intent waitForInstall() {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
