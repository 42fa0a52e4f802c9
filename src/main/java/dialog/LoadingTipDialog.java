package dialog;

import android.content.Context;

/**
 * Opens the app's single loading dialog (see {@link LoadingDialog}) with a message resource;
 * close it with {@link LoadingDialog#dismissLoading()}.
 */
public final class LoadingTipDialog {

    private LoadingTipDialog() {
    }

    public static LoadingDialog show(Context context, int messageRes) {
        return LoadingDialog.show(context, messageRes);
    }
}
