package com.lcw.daodaopic;

import server.StandInServer;

/**
 * The app's Application in tests (robolectric.properties names it): starts the stand-in server
 * before MApplication's start-up reads the server's address, so the app talks to this JVM's
 * server even when another one holds the default port.
 */
public class TestMApplication extends MApplication {

    static {
        StandInServer.start();
    }
}
