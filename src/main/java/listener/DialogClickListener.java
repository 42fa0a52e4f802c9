package listener;

import android.view.View;

import dialog.Dialog;

/**
 * Click on a dialog button, handed the dialog as a plain {@link Dialog}. Return true to keep the
 * dialog open, false to let it close.
 */
public interface DialogClickListener {
    /**
     * v is the button that was clicked; the return value decides whether the dialog closes.
     */
    boolean onClick(Dialog dialog, View v);
}
