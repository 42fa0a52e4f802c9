package dialog;

/**
 * What a button listener may do with the dialog it belongs to. Every dialog of this package is
 * one (see {@link BaseDialog}).
 */
public interface Dialog {
    void show();

    void dismiss();

    boolean isShowing();
}
