package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallPaperVideoListActivityTest {

    /** Opens the first video of the list in the player; returns the player. */
    static WallPaperVideoViewActivity openFirstVideo() {
        WallPaperVideoListActivity list = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-7"));
        RecyclerView grid = list.findViewById(R.id.rv_wallpaper);
        AppFlow.waitFor(() -> AppFlow.rows(grid).size() == 1);
        AppFlow.tapRow(grid, 0);
        return AppFlow.launch(AppFlow.next(list));
    }

    @Test
    public void listsVideoWallpapersAndPlaysTheTappedOne() {
        WallPaperVideoViewActivity player = openFirstVideo();
        VideoView video = player.findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video-1.mp4"));
    }
}
