/*
 * Tests the media picker. Two picks in the 2-1 tool reach ImageLongJigsawActivity as a JSON list
 * under IMAGE_LIST. Unpicking the first of two picks renumbers the other's badge to 1. In the 3-3
 * tool, which takes one picture, a second pick is refused with a toast while ImageMosaicActivity
 * still opens.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    @Test
    public void twoPickedImagesReachTheVerticalJigsaw() {
        image("a.jpg", 200, 300, Color.RED);
        image("b.jpg", 200, 300, Color.BLUE);
        MediaPickerActivity picker = launch(openTool(AppFlow.main(), "2-1"));
        Intent toTool = pick(picker, 0, 1);
        assertEquals(ImageLongJigsawActivity.class.getName(), toTool.getComponent().getClassName());
        // IMAGE_LIST holds JSON, which GsonUtil turns back into MediaFile objects.
        List<MediaFile> files = GsonUtil.gsonToList(toTool.getStringExtra("IMAGE_LIST"), MediaFile.class);
        assertEquals(2, files.size());
    }

    @Test
    public void unpickingTheFirstRenumbersTheOtherBadge() {
        image("a.jpg", 200, 300, Color.RED);
        image("b.jpg", 200, 300, Color.BLUE);
        MediaPickerActivity picker = launch(openTool(AppFlow.main(), "2-1"));
        RecyclerView grid = picker.findViewById(R.id.media_picker_list);
        // The adapter fills asynchronously, so the test waits until it holds both pictures.
        AppFlow.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Picks 0, picks 1, then unpicks 0, so position 1's badge must drop from 2 to 1.
        for (int position : new int[]{0, 1, 0}) {
            // Lays out the grid before each lookup so the view holder exists.
            AppFlow.layout(grid);
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_7f0901fe).performClick();
            AppFlow.idle();
        }
        AppFlow.layout(grid);
        TextView badge = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_check_num);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void pickingPastTheLimitKeepsTheLimit() {
        image("a.jpg", 100, 100, Color.RED);
        image("b.jpg", 100, 100, Color.GREEN);
        // 3-3, the mosaic, takes one picture.
        MediaPickerActivity picker = launch(openTool(AppFlow.main(), "3-3"));
        AppFlow.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) picker.findViewById(
                com.lcw.daodaopic.R.id.media_picker_list)).getAdapter().getItemCount() == 2);
        // The second pick goes past the limit of one: the latest toast is the max-count message,
        // and the confirm still opens the mosaic.
        Intent next = pick(picker, 0, 1);
        assertEquals(ImageMosaicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picker.getString(com.lcw.daodaopic.R.string.media_picker_max_count),
                ShadowToast.getTextOfLatestToast());
    }
}
