package com.lcw.daodaopic;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * The wallpaper service for tests: Robolectric 4.18.1's ShadowWallpaperManager names an Android 16
 * class, so on Android 15 WallpaperManager cannot start. Keeps the picture last set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    /**
     * Volatile, so a picture set on another thread is seen by the test thread that reads it.
     */
    public static volatile Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect crop, boolean backup, int which) {
        // Bytes that are no picture give null here. The crop, backup and which arguments are not
        // used.
        wallpaper = BitmapFactory.decodeStream(data);
        return 1;
    }

    /**
     * Runs between tests, so one test's wallpaper never shows up in the next.
     */
    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
