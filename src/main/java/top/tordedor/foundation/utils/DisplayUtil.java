package top.tordedor.foundation.utils;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen's density.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * @return the pixels of the given dp, rounded
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return the dp of the given pixels, rounded
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 is 10.18 + 0.5, which gives 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }
}
