/*
 * Tests the GIF search screen against served data. The first load lists two hits, and a search for
 * cat replaces them. A long press on the second hit saves it as a 16-wide, two-frame GIF named
 * after its id. A search with empty input shows the warning toast.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;

import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class GifDownloadActivityTest {

    @Test
    public void searchListsHitsAndALongPressDownloadsTheGif() {
        GifDownloadActivity screen = launch(openTool(AppFlow.main(), "7-4"));
        androidx.recyclerview.widget.RecyclerView grid = screen.findViewById(R.id.recycler);
        // The adapter's data list is taken once and read inside the waits, so the test relies on
        // the screen updating that same list rather than giving the adapter a new one.
        List<com.lcw.daodaopic.entity.GifImageEntity> hits = ((com.lcw.daodaopic.adapter.GifImageListAdapter) grid.getAdapter()).getData();
        waitFor(() -> hits.size() == 2);
        assertEquals("热门1", hits.get(0).getId());
        type(screen, R.id.edit_input, "cat");
        screen.findViewById(R.id.button_search).performClick();
        waitFor(() -> "cat2".equals(hits.get(1).getId()));
        layout(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        File gif = saved(StoragePaths.getImageDir(), ".gif");
        assertEquals("动图_cat2.gif", gif.getName());
        assertEquals(16, gif(gif).getWidth());
        assertEquals(2, gif(gif).getNumFrames());
    }

    @Test
    public void anEmptySearchIsRefused() {
        GifDownloadActivity screen = launch(openTool(AppFlow.main(), "7-4"));
        screen.findViewById(R.id.button_search).performClick();
        waitForToast(screen.getString(R.string.warning_input_search));
    }
}
