package listener;

import android.view.View;

import dialog.BaseDialog;

/**
 * Click on a dialog button. Return true to keep the dialog open (for example after rejecting the
 * input), false to let it close.
 */
public interface OnDialogButtonListener {
    /**
     * v is the button that was clicked; true keeps the dialog shown.
     */
    boolean onClick(BaseDialog dialog, View v);
}
