package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import server.StandInServer;

/** No screen opens BackUpActivity yet; the tests start it. */
@RunWith(RobolectricTestRunner.class)
public class BackUpActivityTest {

    /**
     * Each settings row opens a text dialog: the row is clicked, the text is typed, and the dialog
     * is closed by the button found by its confirm label.
     */
    private static void fill(BackUpActivity backup, int row, String text) {
        backup.findViewById(row).performClick();
        typeInDialog(text);
        clickInDialog(backup.getString(R.string.confirm));
    }

    private static BackUpActivity setUp(String password) {
        BackUpActivity backup = launch(new Intent(AppFlow.main(), BackUpActivity.class));
        fill(backup, R.id.item_view_web_dav_url, StandInServer.start() + "dav/");
        fill(backup, R.id.item_view_web_dav_account, "tester@example.com");
        fill(backup, R.id.item_view_web_dav_password, password);
        // image writes a.png and returns its file; the parent of that file is the local folder to
        // back up, so files written there before sync, such as trip/b.jpg in the first test, are
        // included.
        fill(backup, R.id.item_view_local_dir, image("a.png", 40, 30, Color.RED).getParent());
        fill(backup, R.id.item_view_cloud_dir, "backup");
        backup.findViewById(R.id.text_sync_btn).performClick();
        return backup;
    }

    @Test
    public void backsUpTheFolderAndItsSubfoldersToWebDav() throws Exception {
        File b = image("trip/b.jpg", 50, 20, Color.BLUE);
        // The cloud folder is made on the WebDAV site first, as the screen asks.
        Path cloud = Files.createDirectories(StandInServer.davFolder().resolve("backup"));
        setUp("tester123");
        waitForToast("云文件同步成功");
        // b sits in trip/, so the parent of its folder is the local folder where setUp wrote
        // a.png.
        File a = new File(b.getParentFile().getParent(), "a.png");
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(cloud.resolve("a.png")));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(cloud.resolve("trip/b.jpg")));
    }

    @Test
    public void wrongPasswordIsReported() {
        setUp("not-the-password");
        waitForToast("WebDAV连接失败：PROPFIND 401 " + StandInServer.start() + "dav/backup/");
    }

    @Test
    public void missingAccountIsRefusedBeforeConnecting() {
        BackUpActivity backup = launch(new Intent(AppFlow.main(), BackUpActivity.class));
        fill(backup, R.id.item_view_web_dav_url, StandInServer.start() + "dav/");
        backup.findViewById(R.id.text_sync_btn).performClick();
        idle();
        assertEquals("WebDAV连接失败，参数填写不完整", toast());
    }
}
