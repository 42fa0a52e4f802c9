// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai.p;

import com.google.gson.Gson;

/**
 * Turns maps, lists and plain values into JSON text.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
