package top.tordedor.foundation.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the screen and of the status bar, in pixels.
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        // These are the pixels of the current configuration, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return the height of the status bar, or 0 when the system does not say
     */
    public static int getStatusHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the system has no such resource, hence the 0 result.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
