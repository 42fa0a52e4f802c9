package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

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
public class SearchWallPaperListActivityTest {

    @Test
    public void findsPhoneThenDesktopWallpapersByKeywordAndOpensOne() {
        SearchWallPaperListActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-2"));
        screen.findViewById(R.id.search_btn).performClick();
        AppFlow.waitForToast(screen.getString(R.string.msg_image_keyword_tip));

        AppFlow.type(screen, R.id.search_edit_view, "green");
        screen.findViewById(R.id.search_btn).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppFlow.waitFor(() -> ids(list).equals(List.of("vertical-2")));

        ((RadioGroup) screen.findViewById(R.id.radio_group_view)).check(R.id.btn_pc);
        AppFlow.waitFor(() -> ids(list).equals(List.of("pc-2")));
        AppFlow.tapRow(list, 0);
        Intent preview = AppFlow.next(screen);
        assertEquals(WallPaperPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("pc-2", preview.getStringExtra("ID"));
        assertTrue(preview.getBooleanExtra("IS_PC", false));
    }

    private static List<String> ids(RecyclerView list) {
        return AppFlow.<WallPaperEntity.ResBean.VerticalBean>rows(list).stream()
                .map(WallPaperEntity.ResBean.VerticalBean::getId).collect(Collectors.toList());
    }
}
