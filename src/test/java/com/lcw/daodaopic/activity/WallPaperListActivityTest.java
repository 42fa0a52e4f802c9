/*
 * Tests the phone wallpaper list opened by tag 7-1. The grid first holds the default category's
 * wallpapers, and a tap on the second category loads another set. A tap on a grid row starts
 * WallPaperPreActivity with that wallpaper's id and IS_PC false.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperEntity.ResBean.VerticalBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WallPaperListActivityTest {

    /**
     * Maps the grid's rows to their ids in order, so whole lists can be compared;
     * SearchWallPaperListActivityTest uses it too.
     */
    static List<String> ids(RecyclerView list) {
        List<VerticalBean> rows = rows(list);
        return rows.stream().map(VerticalBean::getId).collect(Collectors.toList());
    }

    @Test
    public void listsACategoryAnotherOnTapAndOpensAWallpaper() {
        WallPaperListActivity screen = launch(openTool(main(), "7-1"));
        RecyclerView grid = screen.findViewById(R.id.rv_wallpaper);
        waitFor(() -> ids(grid).equals(List.of("vertical-1", "vertical-2")));
        tapRow(screen.findViewById(R.id.rv_category), 1);
        // The grid is polled again, since the new category's rows replace the old ones only after
        // loading.
        waitFor(() -> ids(grid).equals(List.of("vertical-2", "vertical-3")));

        tapRow(grid, 1);
        Intent preview = next(screen);
        assertEquals(WallPaperPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("vertical-3", preview.getStringExtra("ID"));
        // A default of true makes this check fail if the extra is missing, not only if it is true.
        assertFalse(preview.getBooleanExtra("IS_PC", true));
    }
}
