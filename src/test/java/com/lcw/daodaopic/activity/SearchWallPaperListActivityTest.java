/*
 * Checks keyword search for wallpapers on the screen that tag 7-2 opens. An empty keyword only
 * shows a tip toast, a keyword filters the phone list, and checking the desktop button in the
 * radio group reruns the search for desktop wallpapers. A tapped row then starts a preview
 * carrying its id and the desktop flag. The second test reaches the same search through the
 * keyboard's search action instead of the button, and rows are compared through ids from
 * WallPaperListActivityTest.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static com.lcw.daodaopic.activity.WallPaperListActivityTest.ids;
import static org.junit.Assert.*;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.lcw.daodaopic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchWallPaperListActivityTest {

    @Test
    public void findsPhoneThenDesktopWallpapersByKeywordAndOpensOne() {
        SearchWallPaperListActivity screen = launch(openTool(main(), "7-2"));
        screen.findViewById(R.id.search_btn).performClick();
        // The search button is pressed before any text is typed, so only the keyword tip may
        // appear.
        waitForToast(screen.getString(R.string.msg_image_keyword_tip));

        type(screen, R.id.search_edit_view, "green");
        screen.findViewById(R.id.search_btn).performClick();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Polled with waitFor, since the list fills only after the search answers; for "green"
        // only vertical-2 is expected among the phone wallpapers.
        waitFor(() -> ids(list).equals(List.of("vertical-2")));
        ((RadioGroup) screen.findViewById(R.id.radio_group_view)).check(R.id.btn_pc);
        waitFor(() -> ids(list).equals(List.of("pc-2")));

        tapRow(list, 0);
        Intent preview = next(screen);
        assertEquals("pc-2", preview.getStringExtra("ID"));
        assertTrue(preview.getBooleanExtra("IS_PC", false));
    }

    @Test
    public void theKeyboardsSearchKeyFindsWallpapersByKeyword() {
        SearchWallPaperListActivity screen = launch(openTool(main(), "7-2"));
        type(screen, R.id.search_edit_view, "green");
        ((EditText) screen.findViewById(R.id.search_edit_view)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> ids(list).equals(List.of("vertical-2")));
    }
}
