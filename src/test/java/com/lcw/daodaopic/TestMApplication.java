package com.lcw.daodaopic;

import server.StandInServer;

/**
 * The app's Application in tests (robolectric.properties names it): starts the stand-in server
 * before MApplication's start-up reads the server's address, so the app talks to this JVM's
 * server even when another one holds the default port.
 */
public class TestMApplication extends MApplication {

    static {
        // The static block runs when the class loads, so the server is up before any onCreate.
        StandInServer.start();
    }

    @Override
    public void onCreate() {
        // A phone starts each run with a fresh process: statics left by the previous test's
        // screens (EventBus subscribers, the shown loading dialog) are cleared.
        clearStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        // A field that is missing or renamed raises AssertionError, so every test fails at
        // start-up.
        clearStatic(dialog.LoadingDialog.class, "current");
        // Each test is a new phone: the server forgets the previous one's sign-in and changes.
        StandInServer.resetAccount();
        // Statics are cleared before super.onCreate, so the app's own start-up registers on fresh
        // instances.
        super.onCreate();
    }

    private static void clearStatic(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
