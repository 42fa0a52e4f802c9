package util;

import android.util.Log;

/**
 * Usage events: screens call trackEvent with one of the names below when they open or when a
 * feature is used. Events are only written to the log on the device; nothing is sent anywhere.
 */
public class EventTracker {

    /**
     * Tag to filter these lines in logcat.
     */
    private static final String TAG = "EventTracker";

    /**
     * These strings go into the log as they stand; renaming one changes what a log filter must
     * match.
     */
    public static final String COLOR_PALETTE = "color_palette";
    public static final String EVENT_DOWNLOAD = "event_download";
    public static final String EVENT_GPT_TEXT = "event_gpt_text";
    public static final String EVENT_H_WALL_PAPER = "event_h_wall_paper";
    public static final String EVENT_WALLPAPER_DOWNLOAD = "event_wallpaper_download";
    public static final String IMAGE_2_URL = "image_2_url";
    public static final String IMAGE_BORDER = "image_border";
    public static final String IMAGE_EFFECT_PRE = "image_effect_pre";
    public static final String IMAGE_EXIF_EDIT = "image_exif_edit";
    public static final String IMAGE_SEG_HAND_PRE = "image_seg_hand_pre";
    public static final String LEICA_WATER_MARK = "leica_water_mark";
    public static final String PAGE_QR_CODE = "page_qr_code";
    public static final String PAGE_SEARCH_IMAGE = "page_search_image";
    public static final String PAGE_USER_HEADER = "page_user_header";
    public static final String SEARCH_WALLPAPER = "search_wallpaper";
    public static final String SEG_PAGE = "seg_page";
    public static final String UPDATE_MD5 = "update_md5";
    public static final String WECHAT_SPLIT = "wechat_split";

    /** Records one occurrence of the named event in the device log. */
    public static void trackEvent(String eventName) {
        // The name is not checked against the constants above, so any string is logged, null
        // included.
        Log.i(TAG, "event " + eventName);
    }
}
