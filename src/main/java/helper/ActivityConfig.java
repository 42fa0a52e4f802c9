package helper;

/**
 * Names of screens and settings that some features open by name at run time (screens that may
 * be left out of a build are started with Class.forName, so a missing one only shows a notice).
 * An empty name means the feature has no screen in this build.
 */
public class ActivityConfig {

    private static final String ACTIVITY_PACKAGE = "com.lcw.daodaopic.activity.";

    private ActivityConfig() {
    }

    /** @return the screen that changes the MD5 of the picked images */
    public static String getUpdateMd5ActivityName() {
        return ACTIVITY_PACKAGE + "UpdateMd5Activity";
    }

    /** @return the editor of one piece of a split image */
    public static String getTargetClassName() {
        return ACTIVITY_PACKAGE + "ImageSplitExpandActivity";
    }

    /** @return the web page capture screen */
    public static String getStartActivityName() {
        return ACTIVITY_PACKAGE + "ImageWebCaptureActivity";
    }

    /** @return the screen that sets a custom splash ad image; this build has none */
    public static String getAdImageActivity() {
        return "";
    }

    /** @return the screen that sets a custom interstitial ad image; this build has none */
    public static String getInterstitialAdActivity() {
        return "";
    }

    /**
     * @return the page the web capture screen returns to when blocking is on; none is set, so
     * pages are never redirected
     */
    public static String getHomeUrl() {
        return "";
    }

    /** @return the key of the on-device AI segmentation service, handed out by the server */
    public static String getAiApiKey() {
        String key = ConfigManager.getParam("PARAMS_HMS_API_KEY");
        return key == null ? "" : key;
    }
}
