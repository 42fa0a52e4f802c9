/*
 * Plays, saves and upgrades a video from tool "7-7": the list must show one row, and the player
 * must play that row's file. Download must save an .mp4 as long as the served file and toast
 * success, while the high-quality download opens OpenVipActivity.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WallPaperVideoViewActivityTest {

    @Test
    public void playsTheListedVideoSavesItAndKeepsTheHdDownloadForMembers() {
        WallPaperVideoListActivity list = launch(openTool(main(), "7-7"));
        RecyclerView grid = list.findViewById(R.id.rv_wallpaper);
        waitFor(() -> rows(grid).size() == 1);
        tapRow(grid, 0);
        WallPaperVideoViewActivity player = launch(next(list));
        // The Robolectric shadow reports the path handed to the VideoView; only its end is fixed
        // by the listed row.
        String playing = shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        assertTrue(playing.endsWith("/files/video-1.mp4"));
        player.findViewById(R.id.tv_download).performClick();
        clickInDialog(player.getString(R.string.img_dlg_ask_tip_content));
        File saved = saved(helper.StoragePaths.getVideoDir(), ".mp4");
        // Compares byte lengths, so a partial or empty copy fails.
        assertEquals(new File("stubs/server/data/files/video-1.mp4").length(), saved.length());
        waitForToast(player.getString(R.string.img_down_success));

        // No one is signed in during this test, so the high-quality button leads to
        // OpenVipActivity.
        player.findViewById(R.id.tv_download_high_quality).performClick();
        assertEquals(OpenVipActivity.class.getName(), next(player).getComponent().getClassName());
    }
}
