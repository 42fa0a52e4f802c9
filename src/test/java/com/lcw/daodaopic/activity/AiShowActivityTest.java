/*
 * Checks the before-and-after showcase screen. It opens the tool keyed "8-9" from the main screen,
 * then lays out and idles so the slide mask view gets its size and pictures. It draws that view
 * into a bitmap and compares pixels near each edge with the source drawables. It then taps the
 * watermark text and expects OthersAppActivity to be the next screen started.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.SlideMaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiShowActivityTest {

    @Test
    public void theShowcaseShowsEachBeforeAndAfterPairAtThePicturesShape() {
        AiShowActivity show = launch(openTool(AppFlow.main(), "8-9"));
        AppFlow.layout(show.getWindow().getDecorView());
        AppFlow.idle();
        SlideMaskView first = show.findViewById(R.id.slideMaskFirst);
        // Laid out again after idling, so the size the view takes from its pictures is in place
        // before it is read.
        AppFlow.layout(show.getWindow().getDecorView());
        // The square pictures make a square view, as high as its box.
        assertEquals(first.getHeight(), first.getWidth());
        Bitmap drawn = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        first.draw(new Canvas(drawn));
        // Before on the left of the divider, after on the right.
        assertEquals(pixel(show, R.drawable.ic_ai_up_3), drawn.getPixel(2, drawn.getHeight() / 2));
        assertEquals(pixel(show, R.drawable.ic_ai_up_3_a), drawn.getPixel(drawn.getWidth() - 3, drawn.getHeight() / 2));

        show.findViewById(R.id.text_watermark).performClick();
        assertEquals(OthersAppActivity.class.getName(), next(show).getComponent().getClassName());
    }

    /**
     * Samples the source drawable at (8, 8) and compares it with one drawn pixel, so each source
     * picture must be one colour at least where the view is sampled.
     */
    private static int pixel(AiShowActivity show, int drawable) {
        return BitmapFactory.decodeResource(show.getResources(), drawable).getPixel(8, 8);
    }
}
