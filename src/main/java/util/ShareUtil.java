package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lcw.daodaopic.provider.DaoDaoPicProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import helper.ConfigManager;

/**
 * Hands things to other apps: files and text go to the system share sheet (ACTION_SEND, or
 * ACTION_SEND_MULTIPLE for several files) as content Uris from the app's provider with read
 * permission granted; web pages open in the browser; WeChat and QQ are opened by their
 * package and link schemes.
 */
public class ShareUtil {

    /**
     * The same package name is used for the installed check and for the launch Intent.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** Shares image files; paths that cannot be turned into a Uri are left out. */
    public static void shareImages(Context context, List<String> paths) {
        shareUris(context, paths, "image/*");
    }

    /** Shares files of any type (images, videos, zips...). */
    public static void shareFiles(Context context, List<String> paths) {
        shareUris(context, paths, "*/*");
    }

    public static void shareText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent);
    }

    /** Shares the app by its name, as text. */
    public static void shareApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // Falls back to the package name when no label comes back.
        shareText(context, label != null ? label.toString() : context.getPackageName());
    }

    /** Opens url in the browser; returns false when no app can open it. */
    public static boolean openWebPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, WECHAT_PACKAGE);
    }

    /** Opens WeChat's main screen; returns false when it is not installed. */
    public static boolean openWechat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // getLaunchIntentForPackage gives null when the package is missing or has no launcher
        // screen. Then this returns false without starting anything.
        return intent != null && startActivity(context, intent);
    }

    /** The service channel is the app's WeChat account, so this opens WeChat. */
    public static boolean contactService(Context context) {
        return openWechat(context);
    }

    /**
     * Opens the card of the QQ group whose number the app's config holds, in QQ. Returns false
     * when there is no number or QQ cannot open it.
     */
    public static boolean joinQqGroup(Context context) {
        String groupNumber = ConfigManager.getParam("PARAMS_KEY_QQ_GROUP_NUM");
        if (TextUtils.isEmpty(groupNumber)) {
            return false;
        }
        // The number is trimmed and URL-encoded so that spaces or symbols in the config value
        // cannot break the query.
        Uri uri = Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                + Uri.encode(groupNumber.trim()) + "&card_type=group&source=qrcode");
        return startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * A content Uri another app may read for file: the app's FileProvider first, else the file's
     * media store entry (added when missing). Null when neither works.
     */
    static Uri getUriForFile(Context context, File file) {
        try {
            // FileProvider throws IllegalArgumentException when the file lies outside the
            // provider's configured paths. That case falls through to the media store.
            return FileProvider.getUriForFile(context, DaoDaoPicProvider.getProviderAuthority(context), file);
        } catch (Exception e) {
            // No provider paths for this file: fall back to the media store.
        }
        String path = file.getAbsolutePath();
        // The media store library is picked by the file's type. Anything that is neither image nor
        // video goes to "file".
        String library = MediaFileUtil.isImage(path) ? "images" : MediaFileUtil.isVideo(path) ? "video" : "file";
        try {
            return DaoDaoPicProvider.findOrInsertMediaUri(context, library, path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void shareUris(Context context, List<String> paths, String type) {
        if (context == null || paths == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Empty or missing paths are skipped quietly. If none are left, no share sheet opens.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                continue;
            }
            Uri uri = getUriForFile(context, new File(path));
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent;
        // A single Uri goes with ACTION_SEND as one EXTRA_STREAM. Several need
        // ACTION_SEND_MULTIPLE with a list extra.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        // The read grant covers Uris in the ClipData, so every shared Uri is copied there too.
        // uris is never empty at this point.
        ClipData clipData = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clipData.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // The flag is set on the chooser as well, so the grant reaches the app picked from it.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, chooser);
    }

    private static boolean startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 because only the package's presence is asked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
