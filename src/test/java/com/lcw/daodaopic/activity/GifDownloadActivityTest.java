package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.GifImageListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class GifDownloadActivityTest {

    @Test
    public void searchListsHitsAndALongPressDownloadsTheGif() {
        GifDownloadActivity screen = launch(openTool(AppFlow.main(), "7-4"));
        RecyclerView grid = screen.findViewById(R.id.recycler);
        GifImageListAdapter adapter = (GifImageListAdapter) grid.getAdapter();
        AppFlow.waitFor(() -> adapter.getData().size() == 2);
        assertEquals("热门1", adapter.getData().get(0).getId());

        AppFlow.type(screen, R.id.edit_input, "cat");
        screen.findViewById(R.id.button_search).performClick();
        AppFlow.waitFor(() -> "cat2".equals(adapter.getData().get(1).getId()));
        AppFlow.layout(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        File gif = AppFlow.saved(StoragePaths.getImageDir(), ".gif");
        assertEquals("动图_cat2.gif", gif.getName());
        assertEquals(16, AppFlow.gif(gif).getWidth());
        assertEquals(2, AppFlow.gif(gif).getNumFrames());
    }

    @Test
    public void anEmptySearchIsRefused() {
        GifDownloadActivity screen = launch(openTool(AppFlow.main(), "7-4"));
        screen.findViewById(R.id.button_search).performClick();
        AppFlow.waitForToast(screen.getString(R.string.warning_input_search));
    }
}
