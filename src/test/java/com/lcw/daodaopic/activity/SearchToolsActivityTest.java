/*
 * Drives tool search from the main screen under Robolectric: a tap on the search field starts the
 * search screen, typed text narrows its tool list, and a tap on a result must start the media
 * picker for that tool. The list is laid out before rows are read and after each change that
 * alters them.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchToolsActivityTest {

    @Test
    public void typedTextFiltersTheToolsAndATapOpensTheChosenTool() {
        NewMainActivity main = AppFlow.main();
        main.findViewById(R.id.tv_search).performClick();
        SearchToolsActivity search = AppFlow.launch(AppFlow.next(main));
        RecyclerView list = search.findViewById(R.id.recycler_view);

        // The server's tools are described by their tags; "4-1" matches 4-1 and 4-10.
        ((EditText) search.findViewById(R.id.search_edit_view)).setText("4-1");
        // Rows get view holders only after a layout pass, so the list is laid out again once the
        // filter has changed the adapter.
        AppFlow.layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 has a view holder only because of the layout above; without it
        // findViewHolderForAdapterPosition returns null and this line throws.
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("4-10", ((TextView) second.findViewById(R.id.tv_tool_name)).getText().toString());

        second.performClick();
        AppFlow.idle();
        // The picker's intent is read through main, just as the search screen's intent was.
        Intent next = AppFlow.next(main);
        assertEquals(MediaPickerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TYPE_IMAGE_WATER_MARK_GIF", next.getStringExtra("TYPE"));
    }
}
