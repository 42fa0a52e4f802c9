/*
 * Drives the FTP screen under Robolectric, end to end. openFtp walks from the main screen through
 * settings, checks that a guest is sent to login, signs in and opens the screen. The test turns
 * the switch on, which binds the service, and then creates the bound service by hand. It reads the
 * address the screen shows and uses that text as an FTP URL to list and download a generated
 * picture. Finally it switches off and checks that the same port refuses plain socket connections.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.service.FtpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FtpServerActivityTest {

    /** The FTP screen as settings opens it; a guest is sent to login first. */
    private static FtpServerActivity openFtp() {
        NewMainActivity main = AppFlow.main();
        SettingsActivity settings = launch(tapMine(main, R.id.ll_settings));
        settings.findViewById(R.id.ll_ftp).performClick();
        // The first tap, made as a guest, must produce a login intent; only after signIn does the
        // same tap lead to the FTP screen.
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        signIn(main);
        settings.findViewById(R.id.ll_ftp).performClick();
        return launch(next(settings));
    }

    @Test
    public void servesTheStorageOverFtpUntilSwitchedOff() throws Exception {
        // Set before the screen and service start, so the host in the address they publish is one
        // the test's own URL and socket calls can reach.
        System.setProperty("daodaopic.ftp.address", "127.0.0.1");
        File picture = image("ftp.png", 64, 48, Color.RED);
        FtpServerActivity ftp = openFtp();
        SwitchCompat open = ftp.findViewById(R.id.open_switch);
        // Turning the switch on binds the service; the assertion expects exactly one bound
        // connection, so a second bind would fail it.
        open.setChecked(true);
        assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // The system creates the bound service.
        ServiceController<FtpService> service = Robolectric.buildService(FtpService.class,
                new Intent(ftp, FtpService.class)).create();
        TextView address = ftp.findViewById(R.id.address_text);
        waitFor(() -> address.getText().toString().startsWith("ftp://"));
        String base = address.getText().toString();
        URL url = new URL(base);
        // The service's notification says where it serves.
        android.app.Notification running = Shadows.shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(running.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString()
                .contains(url.getHost() + ":" + url.getPort()));
        // Only the address shown, with its password, gets in: an anonymous login is refused.
        assertThrows(IOException.class, () -> new URL("ftp://" + url.getHost() + ":" + url.getPort() + "/DCIM/").openStream());
        // Listing /DCIM/ through the full address must name the picture made by image(), which
        // shows that folder is served.
        try (InputStream in = new URL(base + "/DCIM/").openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("ftp.png"));
        }
        try (InputStream in = new URL(base + "/DCIM/ftp.png").openStream()) {
            // Compares raw bytes, so any change to the file on the way out fails the test.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }

        open.setChecked(false);
        // Switching off clears the shown address straight away, before the service itself is
        // destroyed below.
        assertEquals("", address.getText().toString());
        assertEquals(ftp.getString(R.string.string_7f110163), toast());
        // Unbound by its only client, the service is destroyed by the system and stops serving.
        service.destroy();
        // A refused raw socket on the same host and port shows the listener is gone, not merely
        // that logins fail.
        assertThrows(ConnectException.class, () -> new Socket(url.getHost(), url.getPort()).close());
        // With the address cleared, the copy tap gives its own toast, different from the one shown
        // on switch-off.
        ftp.findViewById(R.id.copy_layout).performClick();
        assertEquals(ftp.getString(R.string.string_7f110164), toast());
    }
}
