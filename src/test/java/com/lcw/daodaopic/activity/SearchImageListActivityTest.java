package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.SearchImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchImageListActivityTest {

    @Test
    public void listsSogousSimilarPicturesTakingTheFirstAddressEachHas() {
        AppFlow.main();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchImageListActivity.class)
                .putExtra("PIC_PATH", "http://example.com/a.jpg");
        SearchImageListActivity screen = AppFlow.launch(intent);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        AppFlow.waitFor(() -> AppFlow.rows(list).size() == 3);
        List<String> names = AppFlow.<SearchImageEntity>rows(list).stream()
                .map(e -> e.picPath.substring(e.picPath.lastIndexOf('/') + 1)).collect(Collectors.toList());
        assertEquals(List.of("vertical-1.png", "pc-1.png", "avatar-1.png"), names);
    }
}
