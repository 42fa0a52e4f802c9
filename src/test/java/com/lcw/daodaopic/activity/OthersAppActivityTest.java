package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OthersAppActivityTest {

    @Test
    public void listsTheServersApps() {
        OthersAppActivity others = AppFlow.launch(AppFlow.openTool(AppFlow.main(), "more-app"));
        RecyclerView list = others.findViewById(R.id.recyclerView);
        // Lays the list out so row view holders exist; findViewHolderForAdapterPosition returns
        // null for rows that were never bound.
        AppFlow.layout(list);
        // The stand-in server lists one app, other-app.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_app_name);
        assertEquals("other-app", name.getText().toString());
    }
}
