package dialog;

import android.content.Context;

import listener.DialogClickListener;
import listener.OnDialogButtonListener;

/**
 * A message with ok and cancel buttons, shown as soon as it is made; the buttons and listeners
 * may be set afterwards.
 */
public class MessageDialog extends BaseDialog<MessageDialog> {

    protected MessageDialog(Context context) {
        super(context);
    }

    public static MessageDialog show(Context context, CharSequence title, CharSequence message,
                                     CharSequence okText, CharSequence cancelText) {
        MessageDialog dialog = new MessageDialog(context).setTitle(title).setMessage(message)
                .setOkButton(okText).setCancelButton(cancelText);
        dialog.show();
        return dialog;
    }

    public static MessageDialog show(Context context, int titleRes, int messageRes) {
        MessageDialog dialog = new MessageDialog(context).setTitle(titleRes).setMessage(messageRes);
        dialog.show();
        return dialog;
    }

    public MessageDialog setOkButton(int textRes, final DialogClickListener listener) {
        return setOkButton(textRes, (OnDialogButtonListener) (dialog, v) -> listener.onClick(dialog, v));
    }

    public MessageDialog setCancelButton(int textRes, final DialogClickListener listener) {
        return setCancelButton(textRes, (OnDialogButtonListener) (dialog, v) -> listener.onClick(dialog, v));
    }
}
