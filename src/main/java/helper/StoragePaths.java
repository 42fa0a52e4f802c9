package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.lcw.daodaopic.MApplication;

import java.io.File;

import util.CacheDirUtil;

/**
 * The folders results are saved to: one for images (GIFs included), one for videos, one for PDFs.
 * The user can change each in the settings; until then the app's default public folders are used.
 * Each getter makes its folder when it is missing and returns its absolute path.
 */
public class StoragePaths {

    private static final String PREFS = "ddp_storage_paths";
    private static final String KEY_IMAGE = "IMAGE_DIR";
    private static final String KEY_VIDEO = "VIDEO_DIR";
    private static final String KEY_PDF = "PDF_DIR";

    private StoragePaths() {
    }

    /** @return the folder saved images and GIFs go to */
    public static String getImageDir() {
        return dir(KEY_IMAGE);
    }

    public static void setImageDir(String path) {
        prefs().edit().putString(KEY_IMAGE, path).apply();
    }

    /** @return the folder saved videos go to */
    public static String getVideoDir() {
        return dir(KEY_VIDEO);
    }

    public static void setVideoDir(String path) {
        prefs().edit().putString(KEY_VIDEO, path).apply();
    }

    /** @return the folder saved PDFs go to */
    public static String getPdfDir() {
        return dir(KEY_PDF);
    }

    public static void setPdfDir(String path) {
        prefs().edit().putString(KEY_PDF, path).apply();
    }

    /** @return the root of the shared storage, e.g. /storage/emulated/0 */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static String dir(String key) {
        String path = prefs().getString(key, null);
        if (TextUtils.isEmpty(path)) {
            path = defaultDir(key);
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static String defaultDir(String key) {
        switch (key) {
            case KEY_VIDEO:
                return CacheDirUtil.getDefaultVideoDir();
            case KEY_PDF:
                return CacheDirUtil.getDefaultPdfDir();
            default:
                return CacheDirUtil.getDefaultImageDir();
        }
    }

    private static SharedPreferences prefs() {
        return MApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
