package dialog;

import android.content.Context;

/**
 * A message dialog with ok and cancel buttons. {@link #build} makes one to fill in and show
 * later; the show methods show it at once, and buttons and listeners may be set afterwards.
 */
public class AlertDialogBuilder extends BaseDialog<AlertDialogBuilder> {

    protected AlertDialogBuilder(Context context) {
        super(context);
    }

    public static AlertDialogBuilder build(Context context) {
        return new AlertDialogBuilder(context);
    }

    public static AlertDialogBuilder show(Context context, CharSequence title, CharSequence message) {
        AlertDialogBuilder dialog = build(context).setTitle(title).setMessage(message);
        dialog.show();
        return dialog;
    }

    public static AlertDialogBuilder show(Context context, int titleRes, int messageRes) {
        return show(context, context.getString(titleRes), context.getString(messageRes));
    }

    public static AlertDialogBuilder show(Context context, CharSequence title, CharSequence message,
                                          CharSequence okText, CharSequence cancelText) {
        AlertDialogBuilder dialog = build(context).setTitle(title).setMessage(message)
                .setOkButton(okText).setCancelButton(cancelText);
        dialog.show();
        return dialog;
    }
}
