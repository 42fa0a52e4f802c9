package util;

import android.content.Context;
import android.os.Environment;

import com.lcw.daodaopic.MApplication;

import java.io.File;

/**
 * The app's own folders. getCacheDir is the scratch folder for work files, which clearCache
 * empties (screens call it when they close); getImageCacheDir is a sub folder of it for
 * images; getAppDir holds files kept between runs, such as copied assets and downloaded icons.
 * The getDefault*Dir methods give the public folders where results go unless the user picked
 * others. Each getter makes its folder when it is missing and returns its absolute path.
 */
public class CacheDirUtil {

    private static final String WORK_DIR = "work";
    private static final String IMAGE_DIR = "image";

    /** Makes all the app's own folders. */
    public static void createDirs() {
        getAppDir();
        // getImageCacheDir makes the work folder too, since it calls getCacheDir first.
        getImageCacheDir();
    }

    /** The folder for files kept between runs (app-specific external storage when present). */
    public static String getAppDir() {
        Context context = MApplication.getInstance();
        // External storage can be missing or unmounted, and then null comes back. Internal storage
        // is the fallback, so a path is always returned.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return ensure(dir);
    }

    /** The scratch folder for work files. */
    public static String getCacheDir() {
        Context context = MApplication.getInstance();
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        // Using a "work" sub folder keeps clearCache from touching other files the system or
        // libraries put in the cache root.
        return ensure(new File(root, WORK_DIR));
    }

    /** The scratch folder for images, inside getCacheDir. */
    public static String getImageCacheDir() {
        return ensure(new File(getCacheDir(), IMAGE_DIR));
    }

    /** Deletes everything inside getCacheDir; the folder itself stays. */
    public static void clearCache() {
        // This also deletes the image folder. getImageCacheDir makes it again on its next call, so
        // callers should fetch the path each time rather than keep it.
        File[] children = new File(getCacheDir()).listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    /** The default folder for saved pictures: the app's folder under the public Pictures. */
    public static String getDefaultImageDir() {
        return getPublicDir(Environment.DIRECTORY_PICTURES);
    }

    /** The default folder for saved videos: the app's folder under the public Movies. */
    public static String getDefaultVideoDir() {
        return getPublicDir(Environment.DIRECTORY_MOVIES);
    }

    /** The default folder for saved PDFs: the app's folder under the public Documents. */
    public static String getDefaultPdfDir() {
        return getPublicDir(Environment.DIRECTORY_DOCUMENTS);
    }

    private static String getPublicDir(String type) {
        Context context = MApplication.getInstance();
        // Each public folder gets a sub folder named after the package, so the app's files stay
        // apart from others.
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), context.getPackageName());
        return ensure(dir);
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
