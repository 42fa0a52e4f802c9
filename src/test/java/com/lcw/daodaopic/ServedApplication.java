package com.lcw.daodaopic;

import server.StandInServer;

/**
 * The app's MApplication with its server up before it starts, as on a phone: the stand-in server
 * is started first, so the parameters fetched at start come from it.
 */
public class ServedApplication extends MApplication {

    @Override
    public void onCreate() {
        StandInServer.start();
        super.onCreate();
    }
}
