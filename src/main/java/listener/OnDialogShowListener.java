package listener;

import dialog.BaseDialog;

/**
 * Called once a dialog's window is on screen, when its views (such as the edit text) hold their
 * content.
 */
public interface OnDialogShowListener {
    /**
     * Views read here already hold their content, because the window is shown.
     */
    void onShow(BaseDialog dialog);
}
