package helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lcw.daodaopic.R;

import dialog.MessageDialog;
import listener.DialogClickListener;

/**
 * Prompts of the main screens, for callers whose button listeners are {@link DialogClickListener}s.
 * The prompts themselves are those of {@link ConfirmDialog}.
 */
public class DialogBuilder {

    private final ConfirmDialog confirmDialog = new ConfirmDialog();

    /**
     * A message with ok and cancel; either listener may be null. A listener returns true to keep
     * the prompt open.
     */
    public MessageDialog showConfirmDialog(Context context, String message, final DialogClickListener okListener,
                                           final DialogClickListener cancelListener) {
        return confirmDialog.show(context, message,
                okListener == null ? null : (dialog, v) -> okListener.onClick(dialog, v),
                cancelListener == null ? null : (dialog, v) -> cancelListener.onClick(dialog, v));
    }

    /** After a storage permission was refused: explains it and offers the app's settings page. */
    public MessageDialog showPermissionSettingsDialog(Activity activity) {
        return confirmDialog.showPermissionDenied(activity);
    }

    /**
     * Shows what the signed-in account is authorised for: its name, whether its membership is
     * active, and how many devices it covers. Signed out, it shows the empty account.
     */
    public MessageDialog showAuthorizeDialog(Activity activity) {
        StringBuilder message = new StringBuilder();
        String name = UserManager.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = UserManager.getUsername();
        }
        if (!TextUtils.isEmpty(name)) {
            message.append(name).append('\n');
        }
        if (UserManager.isVip()) {
            message.append(activity.getString(R.string.vip_access)).append('\n');
        }
        message.append(activity.getString(R.string.authorize)).append(": ").append(UserManager.getDeviceCount());
        return MessageDialog.show(activity, activity.getString(R.string.authorize), message.toString(),
                activity.getString(R.string.ok), null);
    }
}
