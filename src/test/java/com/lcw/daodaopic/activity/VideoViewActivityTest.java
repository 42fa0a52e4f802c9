/*
 * Checks the video player. The first test goes from the picker of tag 4-4 to the media preview and
 * taps the page to open VideoViewActivity. The player must hold the clip's absolute path, be in
 * the resume state and show the file name as its title. The second starts the player with a path
 * to no file and expects it to finish with a toast.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void aPreviewedVideoPlays() {
        File clip = AppFlow.video("clip.mp4", 1, 160, 120, 10);
        MediaPickerActivity picker = launch(openTool(AppFlow.main(), "4-4"));
        RecyclerView grid = picker.findViewById(R.id.media_picker_list);
        // The grid is polled until the clip has been found, then laid out so that position 0 has a
        // view holder.
        AppFlow.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        AppFlow.layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo).performClick();
        MediaPreActivity preview = launch(AppFlow.next(picker));
        // The pager creates its page views only on layout, so getChildAt(0) depends on this pass.
        AppFlow.layout(preview.getWindow().getDecorView());
        ViewPager pager = preview.findViewById(R.id.media_pre_pager);
        pager.getChildAt(0).performClick();
        VideoViewActivity player = launch(AppFlow.next(preview));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player_video_view));
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());
        // Started in onCreate, then resumed with the screen.
        assertEquals(ShadowVideoView.START, video.getPrevVideoState());
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
        assertEquals("clip.mp4", player.getSupportActionBar().getTitle());
    }

    @Test
    public void aMissingVideoClosesWithANote() {
        AppFlow.main();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("VIDEO_PATH", "/sdcard/none.mp4");
        VideoViewActivity player = launch(intent);
        assertTrue(player.isFinishing());
        // The expected text is looked up by resource id and compared with the latest toast.
        assertEquals(player.getString(0x7f1103f9), ShadowToast.getTextOfLatestToast());
    }
}
