package util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.lcw.daodaopic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What happens after a screen has written its result files: they are handed to the media
 * scanner, then either shared (share true) or reported in a dialog naming where they were
 * saved. Safe to call from a background thread; the dialog or share sheet is opened on the UI
 * thread.
 */
public class MessageUtil {

    /**
     * Wraps one path in a list and goes through the list form below.
     */
    public static void notifyImageSaved(Activity activity, String path, boolean share) {
        notifyImageSaved(activity, Collections.singletonList(path), share);
    }

    public static void notifyImageSaved(final Activity activity, List<String> paths, final boolean share) {
        if (activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        // Copied because the Runnable reads the list later on the UI thread, after the caller may
        // have changed or reused its own list.
        final List<String> saved = new ArrayList<>(paths);
        MediaFileUtil.scanFiles(activity, saved.toArray(new String[0]), null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // By the time the Runnable runs, the activity may be closing; then neither the
                // share sheet nor the dialog is opened.
                if (activity.isFinishing()) {
                    return;
                }
                if (share) {
                    ShareUtil.shareImages(activity, saved);
                } else {
                    String message = String.format(activity.getString(R.string.tips_save_file_suc),
                            TextUtils.join("\n", saved));
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }
}
