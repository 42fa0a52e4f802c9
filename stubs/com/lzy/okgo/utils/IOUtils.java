// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this app's calls, not the maker's code.
package com.lzy.okgo.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IOUtils {

    /** Closes the given stream or channel, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do: the caller does not want to know
        }
    }
}
