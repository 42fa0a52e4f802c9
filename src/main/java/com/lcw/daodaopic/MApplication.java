package com.lcw.daodaopic;

import android.app.Application;

import com.lzy.okgo.OkGo;

import helper.ConfigManager;

/**
 * The app's Application. It keeps itself as the app-wide context ({@link #getInstance()}), sets
 * up the HTTP client the network helpers use, and refreshes the server's config parameters in the
 * background at start.
 */
public class MApplication extends Application {

    private static MApplication instance;

    /** The running application, usable as a Context anywhere in the app. */
    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance() already returns this app when OkGo and ConfigManager
        // run below. Before onCreate it returns null.
        instance = this;
        OkGo.getInstance().init(this);
        ConfigManager.refreshParams();
    }
}
