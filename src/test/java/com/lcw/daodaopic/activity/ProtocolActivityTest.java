/*
 * Tests the consent screen built on its own. Its hint text must carry two tappable links.
 * Confirming stores consent through ConfigManager, opens the main screen and closes, while exiting
 * closes without storing consent or starting anything.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helper.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    @Test
    public void confirmingRecordsConsentAndOpensTheMainScreen() {
        ProtocolActivity consent = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Spanned hint = (Spanned) ((TextView) consent.findViewById(R.id.tv_hint)).getText();
        // Counts the ClickableSpan objects over the whole hint text.
        assertEquals(2, hint.getSpans(0, hint.length(), ClickableSpan.class).length);

        consent.findViewById(R.id.tv_confirm).performClick();
        assertTrue(ConfigManager.isProtocolAgreed());
        assertEquals(NewMainActivity.class.getName(), AppFlow.next(consent).getComponent().getClassName());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void exitClosesWithoutRecording() {
        ProtocolActivity consent = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        consent.findViewById(R.id.tv_exit).performClick();
        assertTrue(consent.isFinishing());
        // Exit leaves the stored consent unset.
        assertFalse(ConfigManager.isProtocolAgreed());
        assertNull(AppFlow.next(consent));
    }
}
