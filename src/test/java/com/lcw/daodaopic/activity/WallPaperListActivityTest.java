package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.rows;
import static com.lcw.daodaopic.AppFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WallPaperListActivityTest {

    @Test
    public void listsTheFirstCategoryAndASecondOnTapAndOpensAWallpaper() {
        WallPaperListActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-1"));
        RecyclerView grid = screen.findViewById(R.id.rv_wallpaper);
        AppFlow.waitFor(() -> ids(grid).equals(List.of("vertical-1", "vertical-2")));

        tapRow(screen.findViewById(R.id.rv_category), 1);
        AppFlow.waitFor(() -> ids(grid).equals(List.of("vertical-2", "vertical-3")));

        tapRow(grid, 1);
        Intent preview = AppFlow.next(screen);
        assertEquals(WallPaperPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("vertical-3", preview.getStringExtra("ID"));
        assertFalse(preview.getBooleanExtra("IS_PC", true));
    }

    private static List<String> ids(RecyclerView grid) {
        return AppFlow.<WallPaperEntity.ResBean.VerticalBean>rows(grid).stream()
                .map(WallPaperEntity.ResBean.VerticalBean::getId).collect(Collectors.toList());
    }
}
