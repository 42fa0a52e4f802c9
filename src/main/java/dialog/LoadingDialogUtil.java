package dialog;

import android.content.Context;

/**
 * Opens the app's single loading dialog (see {@link LoadingDialog}); close it with
 * {@link LoadingDialog#dismissLoading()}.
 */
public final class LoadingDialogUtil {

    private LoadingDialogUtil() {
    }

    public static LoadingDialog showLoading(Context context, CharSequence message) {
        return LoadingDialog.show(context, message);
    }
}
