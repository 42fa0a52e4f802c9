package util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Makes a picture file the home screen wallpaper. */
public class WallpaperUtil {

    /**
     * Opens the system's crop-and-set wallpaper screen for the file at path, shared through the
     * FileProvider of authority. When no such screen is available, the picture is set directly
     * on a background thread. Returns false when the file is missing.
     */
    public static boolean setWallpaper(Context context, String path, String authority) {
        final File file = new File(path);
        // A missing file, or a folder, returns false before any screen or thread is started.
        if (!file.isFile()) {
            return false;
        }
        final WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            Uri uri = FileProvider.getUriForFile(context, authority, file);
            // FileProvider throws for a path outside its roots. getCropAndSetWallpaperIntent
            // throws when no app handles the crop screen. Both cases land in the catch below.
            Intent intent = manager.getCropAndSetWallpaperIntent(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // No provider path for the file or no crop screen: set it directly below.
        }
        // setStream reads and decodes the file, so it runs off the calling thread. Its failures
        // are only logged, and true is still returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(file)) {
                    manager.setStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }
}
