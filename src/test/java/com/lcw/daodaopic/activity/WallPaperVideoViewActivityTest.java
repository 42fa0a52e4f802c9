package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class WallPaperVideoViewActivityTest {

    @Test
    public void downloadSavesTheVideoAndTheHdDownloadIsForMembers() {
        WallPaperVideoViewActivity player = WallPaperVideoListActivityTest.openFirstVideo();
        player.findViewById(R.id.tv_download).performClick();
        AppFlow.clickInDialog(player.getString(R.string.img_dlg_ask_tip_content));
        File saved = AppFlow.saved(StoragePaths.getVideoDir(), ".mp4");
        assertEquals(new File("stubs/server/data/files/video-1.mp4").length(), saved.length());
        AppFlow.waitForToast(player.getString(R.string.img_down_success));

        player.findViewById(R.id.tv_download_high_quality).performClick();
        assertEquals(OpenVipActivity.class.getName(), AppFlow.next(player).getComponent().getClassName());
    }
}
