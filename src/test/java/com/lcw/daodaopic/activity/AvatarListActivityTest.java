/*
 * Drives the avatar list. It waits for the grid to show the one avatar served first, then taps the
 * second category and waits until the grid's single row is the avatar with id avatar-2. It then
 * taps that avatar and checks that the preview intent carries category a2 and equal thumb and
 * download URLs.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.AvatarEntity.ResBean.AvatarBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarListActivityTest {

    @Test
    public void listsAvatarsOfTheTappedCategoryAndPreviewsOne() {
        AvatarListActivity screen = launch(openTool(main(), "7-3"));
        RecyclerView grid = screen.findViewById(R.id.rv_avatar);
        waitFor(() -> rows(grid).size() == 1);
        tapRow(screen.findViewById(R.id.rv_category), 1);
        waitFor(() -> rows(grid).size() == 1 && "avatar-2".equals(((AvatarBean) rows(grid).get(0)).getId()));

        tapRow(grid, 0);
        Intent preview = next(screen);
        assertEquals("a2", preview.getStringExtra("CATEGORY_ID"));
        assertEquals(preview.getStringExtra("THUMB_URL"), preview.getStringExtra("DOWNLOAD_URL"));
    }
}
