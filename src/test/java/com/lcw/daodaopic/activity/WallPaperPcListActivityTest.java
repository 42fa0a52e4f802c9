package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperPcEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallPaperPcListActivityTest {

    @Test
    public void listsDesktopWallpapersAndOpensOneAsDesktop() {
        WallPaperPcListActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-6"));
        RecyclerView grid = screen.findViewById(R.id.rv_wallpaper);
        AppFlow.waitFor(() -> AppFlow.rows(grid).size() == 2);
        WallPaperPcEntity.ResBean.WallpaperBean second = AppFlow.<WallPaperPcEntity.ResBean.WallpaperBean>rows(grid).get(1);
        assertEquals("pc-2", second.getId());

        AppFlow.tapRow(grid, 1);
        Intent preview = AppFlow.next(screen);
        assertEquals(WallPaperPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(second.getWp(), preview.getStringExtra("DOWNLOAD_URL"));
        assertTrue(preview.getBooleanExtra("IS_PC", false));
    }
}
