package listener;

import android.view.View;

import dialog.BaseDialog;

/**
 * Click on a button of an input dialog, with the text typed so far. Return true to keep the
 * dialog open (for example after invalid input), false to let it close.
 */
public interface OnInputConfirmListener {
    /**
     * input is the current text, passed for whichever button was clicked.
     */
    boolean onInputConfirm(BaseDialog dialog, View v, String input);
}
