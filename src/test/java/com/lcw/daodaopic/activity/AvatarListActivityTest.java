package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.AvatarEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarListActivityTest {

    @Test
    public void listsAvatarsOfTheTappedCategoryAndPreviewsOne() {
        AvatarListActivity screen = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "7-3"));
        RecyclerView grid = screen.findViewById(R.id.rv_avatar);
        AppFlow.waitFor(() -> AppFlow.rows(grid).size() == 1);
        AppFlow.tapRow(screen.findViewById(R.id.rv_category), 1);
        AppFlow.waitFor(() -> AppFlow.<AvatarEntity.ResBean.AvatarBean>rows(grid).stream()
                .anyMatch(avatar -> avatar.getId().equals("avatar-2")));

        AppFlow.tapRow(grid, 0);
        Intent preview = AppFlow.next(screen);
        assertEquals(WallPaperPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("a2", preview.getStringExtra("CATEGORY_ID"));
        assertEquals(preview.getStringExtra("THUMB_URL"), preview.getStringExtra("DOWNLOAD_URL"));
    }
}
