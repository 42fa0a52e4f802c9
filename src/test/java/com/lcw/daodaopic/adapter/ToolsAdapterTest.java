/*
 * Binds ToolsAdapter to one tool group parsed from inline JSON, inside a Robolectric activity. The
 * row must show the category title and one chip per tool. Clicking the second chip must post an
 * OpenToolEvent with that tool's tag, which the test collects itself as an EventBus subscriber.
 */
package com.lcw.daodaopic.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.ToolsEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import event.OpenToolEvent;
import top.tordedor.foundation.utils.GsonUtil;

@RunWith(RobolectricTestRunner.class)
public class ToolsAdapterTest {

    /**
     * Tags of each OpenToolEvent delivered to onTool while the test is registered, in arrival
     * order.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onTool(OpenToolEvent event) {
        posted.add(event.tag);
    }

    @Test
    public void bindsOneChipPerToolAndATapPostsItsTag() {
        ToolsEntity entity = GsonUtil.gsonToBean("{\"data\":[{\"category_name\":\"split\",\"items\":["
                + "{\"name\":\"nine\",\"tag\":\"1-1\"},{\"name\":\"qq\",\"tag\":\"1-3\",\"is_hot\":1}]}]}",
                ToolsEntity.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ToolsAdapter(R.layout.item_tools_group, entity.getData()));
        FrameLayout root = new FrameLayout(activity);
        // The fixed 800 by 1600 size and the explicit measure and layout make the RecyclerView
        // create and bind its first row now, so getChildAt(0) is not null.
        root.addView(list, new FrameLayout.LayoutParams(800, 1600));
        activity.setContentView(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);

        View row = list.getChildAt(0);
        assertEquals("split", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        FlexboxLayout chips = row.findViewById(R.id.fbl_layout);
        assertEquals(2, chips.getChildCount());

        // Registered only around the click, and unregistered in finally, so the default bus drops
        // this instance even if the click throws.
        EventBus.getDefault().register(this);
        try {
            chips.getChildAt(1).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one tag is expected, so a duplicate post or a wrong tag fails.
        assertEquals(List.of("1-3"), posted);
    }
}
