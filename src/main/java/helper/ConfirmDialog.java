package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.king.app.updater.AppUpdaterKt;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.provider.DaoDaoPicProvider;

import java.util.List;

import dialog.DialogHelper;
import kotlin.Unit;
import dialog.MessageDialog;
import listener.ChoiceListener;
import listener.OnDialogButtonListener;

/**
 * The app's ready-made prompts: confirm a result (ok and cancel, each with its own listener, which
 * returns true to keep the prompt open), offer app settings after a denied permission, show the
 * VIP status, a new version, a list of choices, or ask before deleting files.
 */
public class ConfirmDialog {

    /** A prompt with the default title and ok and cancel buttons; either listener may be null. */
    public MessageDialog show(Context context, String message, OnDialogButtonListener okListener,
                              OnDialogButtonListener cancelListener) {
        return show(context, context.getString(R.string.text_tip), message,
                context.getString(R.string.confirm), okListener, cancelListener);
    }

    /** A prompt with its own title and ok text, and a cancel button; either listener may be null. */
    public MessageDialog show(Context context, String title, String message, String okText,
                              OnDialogButtonListener okListener, OnDialogButtonListener cancelListener) {
        return showPrompt(context, title, message, okText, context.getString(R.string.cancel),
                okListener, cancelListener);
    }

    /** A prompt with the default title and its own button texts; either listener may be null. */
    public MessageDialog showConfirmDialog(Context context, String message, String okText, String cancelText,
                                           OnDialogButtonListener okListener,
                                           OnDialogButtonListener cancelListener) {
        return showPrompt(context, context.getString(R.string.text_tip), message, okText, cancelText,
                okListener, cancelListener);
    }

    /**
     * Announces a new version with its notes. Ok downloads the apk link with the app updater
     * (com.king.app.updater: a download service that offers the package for installing through
     * the app's file provider), or without an apk link opens one of the mirror pages in the
     * browser; cancel is offered only when the update may be skipped.
     */
    public MessageDialog show(final Context context, int versionCode, String content, String apkUrl,
                              String lanzousUrl, String backupUrl, boolean cancelable) {
        final String url = !TextUtils.isEmpty(apkUrl) ? apkUrl
                : !TextUtils.isEmpty(lanzousUrl) ? lanzousUrl : backupUrl;
        MessageDialog dialog = MessageDialog.show(context, context.getString(R.string.text_tip)
                        + " (" + versionCode + ")", content, context.getString(R.string.ok),
                cancelable ? context.getString(R.string.cancel) : null);
        dialog.setCancelable(cancelable);
        dialog.setOnOkButtonClickListener((d, v) -> {
            if (!TextUtils.isEmpty(apkUrl)) {
                AppUpdaterKt.appUpdaterWithContext(context, builder -> {
                    builder.setUrl(apkUrl);
                    builder.setVersionCode(versionCode);
                    builder.setFilename(context.getPackageName() + "-" + versionCode + ".apk");
                    builder.setAuthority(DaoDaoPicProvider.getProviderAuthority(context));
                    return Unit.INSTANCE;
                }).start();
            } else if (!TextUtils.isEmpty(url)) {
                openIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // A forced update stays on screen.
            return !cancelable;
        });
        return dialog;
    }

    /** After a storage permission was refused: explains it and offers the app's settings page. */
    public MessageDialog showPermissionDenied(final Context context) {
        MessageDialog dialog = MessageDialog.show(context, context.getString(R.string.storage_permission_title),
                context.getString(R.string.storage_permission_tip), context.getString(R.string.app_permission_setting),
                context.getString(R.string.cancel));
        dialog.setOnOkButtonClickListener((d, v) -> {
            openIntent(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
            return false;
        });
        return dialog;
    }

    /** Tells a VIP user that the membership is active. */
    public MessageDialog showVipDialog(Context context) {
        return MessageDialog.show(context, context.getString(R.string.vip), context.getString(R.string.vip_access),
                context.getString(R.string.ok), null);
    }

    /** A list of choices; see {@link DialogHelper#showListDialog}. */
    public DialogHelper showChoiceDialog(Context context, List<? extends CharSequence> items, ChoiceListener listener) {
        return DialogHelper.showListDialog(context, items, listener);
    }

    /** Asks before deleting the given files; the listener runs on ok. */
    public MessageDialog showDeleteDialog(Context context, List<?> files, OnDialogButtonListener okListener) {
        return showPrompt(context, context.getString(R.string.delete),
                context.getString(R.string.delete) + " (" + files.size() + ")",
                context.getString(R.string.confirm), context.getString(R.string.cancel), okListener, null);
    }

    private MessageDialog showPrompt(Context context, String title, String message, String okText,
                                     String cancelText, OnDialogButtonListener okListener,
                                     OnDialogButtonListener cancelListener) {
        MessageDialog dialog = MessageDialog.show(context, title, message, okText, cancelText);
        if (okListener != null) {
            dialog.setOnOkButtonClickListener(okListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelButtonClickListener(cancelListener);
        }
        return dialog;
    }

    private static void openIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
