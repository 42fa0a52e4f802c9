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
 * The phone's wallpaper service for tests. Robolectric 4.18.1's own ShadowWallpaperManager names
 * android.app.wallpaper.WallpaperDescription (Android 16) in its methods, so on this build's
 * Android 15 it cannot load and WallpaperManager fails to initialise. This shadow keeps the
 * picture a wallpaper was set from (home and lock screens alike).
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    private static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = BitmapFactory.decodeStream(data);
        return 1;
    }

    /** The picture last set as the wallpaper, or null. */
    public static synchronized Bitmap wallpaper() {
        return wallpaper;
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
