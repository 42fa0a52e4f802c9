/*
 * Taps the first chip of the first tool group on the main screen and checks that the next started
 * intent targets ImageSplitChooseNumActivity.
 */
package fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.activity.ImageSplitChooseNumActivity;
import com.lcw.daodaopic.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {

    @Test
    public void aToolTapOpensThatToolThroughTheRouter() {
        NewMainActivity main = AppFlow.main();
        RecyclerView tools = main.findViewById(R.id.rv_tools);
        // Lays the list out first, because findViewHolderForAdapterPosition returns null for a
        // position that has no bound view.
        AppFlow.layout(tools);
        // The server's first group starts with tool 1-1, the nine-grid split.
        ViewGroup chips = tools.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fbl_layout);
        chips.getChildAt(0).performClick();
        // Lets pending main-thread work run, so the started intent exists before next reads it.
        AppFlow.idle();
        Intent next = AppFlow.next(main);
        assertEquals(ImageSplitChooseNumActivity.class.getName(), next.getComponent().getClassName());
    }
}
