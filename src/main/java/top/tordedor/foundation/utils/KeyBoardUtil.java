/*
 * Hides or shows the soft keyboard for an EditText through InputMethodManager, printing rather
 * than throwing any exception. Showing is delayed 300 ms on a Timer thread.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyBoardUtil {

    /**
     * 关闭Keyboard
     *
     * @param mEditText input
     * @param mContext  上下文
     */
    public static void closeKeyboard(EditText mEditText, Context mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开Keyboard
     *
     * @param mEditText input
     * @param mContext  上下文
     */
    public static void openKeyboard(EditText mEditText, Context mContext) {
        try {
            // The try only covers scheduling; an exception inside run() happens on the Timer's
            // thread and is not caught here.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The value 2 equals InputMethodManager.SHOW_FORCED; the toggle below then
                    // forces the keyboard open.
                    imm.showSoftInput(mEditText, 2);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
