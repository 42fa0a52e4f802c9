/*
 * Covers the OCR tool "6-4" in three ways. Recognition while signed out opens the sign-in screen.
 * A file that does not decode closes both the loading dialog and the screen. The result screen,
 * built straight from an "EXPORT_WORD" JSON extra, shows only the selected lines.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageOcrActivityTest {

    @Test
    public void recognitionNeedsSignIn() {
        AppFlow.image("text.png", 400, 200, Color.WHITE);
        ImageOcrActivity screen = launch(pick(launch(openTool(AppFlow.main(), "6-4")), 0));
        // The stand-in account is never VIP; signed out, recognition opens the sign-in page.
        screen.findViewById(R.id.btn_result).performClick();
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }

    @Test
    public void aFileThatIsNoPictureClosesTheLoadingDialogAndTheScreen() throws Exception {
        // The file is created as a picture so the picker lists it, then overwritten with text so
        // that decoding fails.
        Files.write(AppFlow.image("bad.jpg", 40, 40, Color.WHITE).toPath(), "not a picture".getBytes());
        ImageOcrActivity screen = launch(pick(launch(openTool(AppFlow.main(), "6-4")), 0));
        // Loading ends asynchronously; the test waits until the latest dialog is hidden.
        AppFlow.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theResultShowsTheChosenLinesOnly() {
        // Each entry has words and a selected flag. Only the second entry is selected.
        String words = "[{\"words\":\"first\",\"selected\":false},{\"words\":\"second\",\"selected\":true}]";
        ImageOcrResultActivity result = Robolectric.buildActivity(ImageOcrResultActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), ImageOcrResultActivity.class)
                        .putExtra("EXPORT_WORD", words)).setup().get();
        // Each kept line is followed by a newline, so one selected line gives "second\n".
        assertEquals("second\n", ((EditText) result.findViewById(R.id.et_result)).getText().toString());
    }
}
