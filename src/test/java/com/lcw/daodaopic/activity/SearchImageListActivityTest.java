package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.*;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.SearchImageEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchImageListActivityTest {

    @Test
    public void listsSogousSimilarPicturesTakingTheFirstAddressEachHas() {
        Intent intent = new Intent(main(), SearchImageListActivity.class).putExtra("PIC_PATH", "http://example.com/a.jpg");
        RecyclerView list = launch(intent).findViewById(R.id.recycler_view);
        waitFor(() -> rows(list).size() == 3);
        List<SearchImageEntity> found = rows(list);
        // Each result has several addresses; names ending in "-1" show that the first one of each
        // was kept.
        assertTrue(found.get(0).picPath.endsWith("/vertical-1.png"));
        assertTrue(found.get(1).picPath.endsWith("/pc-1.png"));
        assertTrue(found.get(2).picPath.endsWith("/avatar-1.png"));
    }
}
