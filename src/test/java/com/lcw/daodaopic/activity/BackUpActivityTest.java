package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.typeInDialog;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {

    /** Fills one row of the backup screen through its input dialog. */
    private static void fill(BackUpActivity backup, int row, String text) {
        backup.findViewById(row).performClick();
        typeInDialog(text);
        clickInDialog(backup.getString(R.string.confirm));
    }

    private static BackUpActivity setUp(String password) {
        NewMainActivity main = AppFlow.main();
        BackUpActivity backup = launch(new Intent(main, BackUpActivity.class));
        fill(backup, R.id.item_view_web_dav_url, StandInServer.start() + "dav/");
        fill(backup, R.id.item_view_web_dav_account, "tester@example.com");
        fill(backup, R.id.item_view_web_dav_password, password);
        fill(backup, R.id.item_view_local_dir, new File(AppFlow.image("a.png", 40, 30, Color.RED).getParent()).getPath());
        fill(backup, R.id.item_view_cloud_dir, "backup");
        return backup;
    }

    @Test
    public void backsUpTheFolderAndItsSubfoldersToWebDav() throws Exception {
        File a = AppFlow.image("a.png", 40, 30, Color.RED);
        File b = AppFlow.image("trip/b.jpg", 50, 20, Color.BLUE);
        // The cloud folder is made on the WebDAV site first, as the screen asks.
        Path cloud = Files.createDirectories(StandInServer.davFolder().resolve("backup"));
        BackUpActivity backup = setUp("tester123");
        backup.findViewById(R.id.text_sync_btn).performClick();
        waitFor(() -> "云文件同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(cloud.resolve("a.png")));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(cloud.resolve("trip/b.jpg")));
    }

    @Test
    public void wrongPasswordIsReported() {
        BackUpActivity backup = setUp("not-the-password");
        backup.findViewById(R.id.text_sync_btn).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("WebDAV连接失败："));
        assertEquals("WebDAV连接失败：PROPFIND 401 " + StandInServer.start() + "dav/backup/",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAccountIsRefusedBeforeConnecting() {
        BackUpActivity backup = launch(new Intent(AppFlow.main(), BackUpActivity.class));
        fill(backup, R.id.item_view_web_dav_url, StandInServer.start() + "dav/");
        backup.findViewById(R.id.text_sync_btn).performClick();
        AppFlow.idle();
        assertEquals("WebDAV连接失败，参数填写不完整", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.isFinishing());
    }
}
