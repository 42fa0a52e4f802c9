// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai.p;

import android.util.Log;

/**
 * Writes the AI helpers' messages to the Android log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
