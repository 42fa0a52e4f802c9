package com.lcw.daodaopic;

import server.StandInServer;

/**
 * The app's MApplication with its server up before it starts, as on a phone: the stand-in server
 * is started first, so the parameters fetched at start, and every server address the app reads
 * once (ApiUrls), point at it. robolectric.properties makes it the application of every test.
 */
public class ServedApplication extends MApplication {

    @Override
    public void onCreate() {
        StandInServer.start();
        super.onCreate();
    }
}
