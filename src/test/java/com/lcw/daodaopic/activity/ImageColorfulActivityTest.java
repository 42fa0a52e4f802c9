/*
 * Checks the 3-5 colour tool. Once its list has items, picking a red 200x200 picture through
 * pickCard must add a colour near that red, among at most six hex entries. The two export menu
 * items must start the card export screen and the colour export screen.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageColorfulActivityTest {

    private static List<String> hexes(RecyclerView list) {
        // Layout is run so that each position has a bound view holder before its hex text is read.
        AppFlow.layout(list);
        List<String> hexes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            hexes.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.tv_hex_color)).getText().toString());
        }
        return hexes;
    }

    private static boolean reddish(String hex) {
        // The hex text is parsed in base 16, so it must carry no leading # or alpha; for example,
        // E61E1E gives red 230, green 30 and blue 30, which counts as reddish.
        int c = Integer.parseInt(hex, 16);
        return Math.abs(Color.red(c) - 230) < 10 && Color.green(c) < 40 && Color.blue(c) < 40;
    }

    @Test
    public void colourCardListsThePickedImagesColours() {
        AppFlow.image("a.png", 200, 200, Color.rgb(230, 30, 30));
        ImageColorfulActivity screen = launch(openTool(AppFlow.main(), "3-5"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list must already hold items before a picture is picked.
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() > 0);
        screen.findViewById(R.id.pickCard).performClick();
        // pick is expected to return no intent, as its result goes back to the colour screen.
        assertNull(AppFlow.pick(launch(AppFlow.next(screen)), 0));
        AppFlow.waitFor(() -> hexes(list).stream().anyMatch(ImageColorfulActivityTest::reddish));
        // At most six colours are listed.
        assertTrue(hexes(list).size() <= 6);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export_card));
        Intent card = AppFlow.next(screen);
        assertEquals(ImageColorfulExportCardActivity.class.getName(), card.getComponent().getClassName());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export_color));
        assertEquals(ImageColorfulExportColorActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }
}
