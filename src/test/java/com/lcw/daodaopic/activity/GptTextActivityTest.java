/*
 * Drives the GPT text screen under Robolectric through three flows. Entering a prompt, choosing
 * the xhs option and generating shows the returned text in a result card, and copying puts that
 * text on the clipboard. An empty prompt only raises a toast and produces no intent. The help
 * button leads to a feedback form that refuses an empty entry and closes once a filled one is
 * submitted.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.next;
import static com.lcw.daodaopic.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GptTextActivityTest {

    /**
     * AppFlow.main runs before the activity is built, so the screen is created after main's setup;
     * setup takes the activity through create, start and resume.
     */
    private GptTextActivity open() {
        AppFlow.main();
        return Robolectric.buildActivity(GptTextActivity.class).setup().get();
    }

    @Test
    public void theServersTextIsShownAndCopied() {
        GptTextActivity gpt = open();
        // Only the flows that reach the generator or the feedback form sign in, and they do so
        // after the screen is built; the empty-input test expects its toast without a signed-in
        // user.
        AppFlow.signIn();
        ((EditText) gpt.findViewById(R.id.input_edit)).setText("a cat on a sofa");
        gpt.findViewById(R.id.xhs_radioButton).performClick();
        gpt.findViewById(R.id.generate_text).performClick();
        View card = gpt.findViewById(R.id.result_card);
        // Generation completes asynchronously, and the card becoming visible is the signal that
        // the text view has been filled, so the assertion has to wait for it.
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("gpt-text-xhs-1", ((TextView) gpt.findViewById(R.id.text)).getText().toString());
        gpt.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) gpt.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the same string on the clipboard's primary clip as its first item.
        assertEquals("gpt-text-xhs-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyInputAsksForContentAndSendsNothing() {
        GptTextActivity gpt = open();
        gpt.findViewById(R.id.generate_text).performClick();
        assertEquals(gpt.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
        // After the toast, next is expected to yield no intent at all.
        assertNull(next(gpt));
    }

    @Test
    public void feedbackIsSentAndTheFormCloses() {
        GptTextActivity gpt = open();
        AppFlow.signIn();
        gpt.findViewById(R.id.add_help).performClick();
        FeedBackActivity feedback = launch(next(gpt));
        feedback.findViewById(R.id.btn_submit).performClick();
        // An empty submit shows the prompt toast and must leave the form open, so typing and a
        // second submit can follow.
        assertEquals(feedback.getString(R.string.please_input_something), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("the sign is too small");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, so the form finishing is awaited before the latest toast,
        // which then carries the reply text, is read.
        waitFor(feedback::isFinishing);
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
    }
}
