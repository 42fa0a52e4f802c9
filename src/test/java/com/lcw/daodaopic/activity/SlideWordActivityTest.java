/*
 * Tests the scrolling-text tool opened as tag 8-4. Typed text appears in the preview, and a
 * manually entered canvas colour and the portrait choice carry into the full-screen player. That
 * player's canvas is then drawn into a bitmap so a pixel can be read. The second test enters a
 * colour with no leading hash and expects a format toast, a dialog that stays open and the text
 * colour left at white.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.clickInDialog;
import static com.lcw.daodaopic.AppFlow.inDialog;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlideWordActivityTest {

    /**
     * The banners scroll forever: frames then run only as the clock moves, or idling the looper
     * would never end.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void typedWordsScrollFullScreenOnTheChosenCanvasColour() {
        SlideWordActivity slide = launch(openTool(AppFlow.main(), "8-4"));
        ((EditText) slide.findViewById(R.id.edt_input)).setText("hello");
        assertEquals("hello", ((TextView) slide.findViewById(R.id.tv_preview)).getText().toString());
        slide.findViewById(R.id.common_setCanvasColor).performClick();
        clickInDialog(slide.getString(R.string.mode_manual_entry));
        // Manual entry opens a dialog with an EditText; the colour is typed in #RRGGBB form, with
        // the hash.
        inDialog(EditText.class).setText("#FF0000");
        clickInDialog(slide.getString(R.string.text_confirm));

        slide.findViewById(R.id.tv_play).performClick();
        clickInDialog(slide.getString(R.string.dialog_button_portrait_play));
        // The intent is read before it is launched, so the speed and the other extras can be
        // checked as plain values.
        Intent toFull = next(slide);
        // Speed 5 of the seek bar: one pass in 30000 / 5 ms.
        assertEquals(6000, toFull.getIntExtra("TEXT_SPEED", 0));
        FullSlideWordActivity full = launch(toFull);
        // The clock moves 50 ms so work posted at start can run; frames stay paused, so the
        // scrolling cannot keep the looper busy.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
        assertEquals("hello", ((TextView) full.findViewById(R.id.text_view)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, full.getRequestedOrientation());
        View canvas = full.findViewById(R.id.canvas_layout);
        // The canvas view is drawn into an offscreen bitmap of its own size, and pixel (2, 2) near
        // the corner is read to find the background colour.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(2, 2));
    }

    @Test
    public void aColourWithoutHashIsRefusedAndTheDialogStays() {
        SlideWordActivity slide = launch(openTool(AppFlow.main(), "8-4"));
        slide.findViewById(R.id.common_setTextColor).performClick();
        clickInDialog(slide.getString(R.string.mode_manual_entry));
        EditText input = inDialog(EditText.class);
        input.setText("FF0000");
        clickInDialog(slide.getString(R.string.text_confirm));
        // Without the hash the input is refused: the format toast appears and the dialog is not
        // dismissed.
        assertEquals(slide.getString(R.string.color_format_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // White is the preview's colour before any change, so it shows the refused value was never
        // applied.
        assertEquals(Color.WHITE, ((TextView) slide.findViewById(R.id.tv_preview)).getCurrentTextColor());
    }
}
