package dialog;

import android.content.Context;

/**
 * Opens the app's single loading dialog (see {@link LoadingDialog}); close it with
 * {@link LoadingDialog#dismissLoading()}.
 */
public final class WaitDialog {

    private WaitDialog() {
    }

    public static LoadingDialog show(Context context, CharSequence message) {
        return LoadingDialog.show(context, message);
    }

    public static LoadingDialog show(Context context, int messageRes) {
        return LoadingDialog.show(context, messageRes);
    }
}
