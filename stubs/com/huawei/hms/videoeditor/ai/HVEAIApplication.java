// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai;

import android.content.Context;

/**
 * Holds the settings the AI engines read: the application context and the API key.
 */
public class HVEAIApplication {

    /** Application context, or null when none was given. */
    public static Context appContext;

    private static final HVEAIApplication INSTANCE = new HVEAIApplication();

    private volatile String apiKey;

    public static HVEAIApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Only stored; the SDK uses it.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
