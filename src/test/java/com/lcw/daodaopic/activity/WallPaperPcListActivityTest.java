/*
 * Tests the desktop wallpaper list opened by tag 7-6: after two rows load, tapping the second
 * starts a preview with that row's download URL and IS_PC set.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperPcEntity.ResBean.WallpaperBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallPaperPcListActivityTest {

    @Test
    public void listsDesktopWallpapersAndOpensOneAsDesktop() {
        WallPaperPcListActivity screen = launch(openTool(main(), "7-6"));
        RecyclerView grid = screen.findViewById(R.id.rv_wallpaper);
        waitFor(() -> rows(grid).size() == 2);
        // The rows come back untyped, so the second is cast to WallpaperBean to read its id and
        // its wp value.
        WallpaperBean second = (WallpaperBean) rows(grid).get(1);
        assertEquals("pc-2", second.getId());

        tapRow(grid, 1);
        Intent preview = next(screen);
        assertEquals(second.getWp(), preview.getStringExtra("DOWNLOAD_URL"));
        // A default of false makes this check fail if IS_PC is not passed at all.
        assertTrue(preview.getBooleanExtra("IS_PC", false));
    }
}
