package top.tordedor.foundation.base;

/**
 * EventBus event asking the current screen to show a plain message dialog.
 */
public class ShowCommonDialogEvent {

    public final String title;
    public final String content;
    /** Whether the dialog may be dismissed with back or an outside touch. */
    public final boolean cancelable;
    /** Whether the dialog shows a confirm button. */
    public final boolean showConfirm;
    /** Whether the dialog shows a cancel button. */
    public final boolean showCancel;

    /**
     * All fields are final, so an event cannot change after it is posted, even with several
     * subscribers receiving it.
     */
    public ShowCommonDialogEvent(String title, String content, boolean cancelable,
                                 boolean showConfirm, boolean showCancel) {
        this.title = title;
        this.content = content;
        this.cancelable = cancelable;
        this.showConfirm = showConfirm;
        this.showCancel = showCancel;
    }
}
