package com.lcw.daodaopic;

/**
 * Addresses of the app's server: its JSON endpoints and its web pages. The server's base address
 * comes from the system property {@code daodaopic.server} (default {@link #DEFAULT_SERVER}), read
 * once when this class loads; every address below is that base plus a path.
 */
public class ApiUrls {

    /** Base used when the daodaopic.server property is not set: a server on this machine. */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8088/";

    /** The server's base address, always ending in "/". */
    public static final String BASE_URL = baseUrl();

    // ---- configuration ----
    /** Remote config parameters (PARAMS_*), read by helper.ConfigManager. */
    public static final String CONFIG_URL = BASE_URL + "api/config";

    // ---- account ----
    public static final String LOGIN_URL = BASE_URL + "api/user/login";
    /** Login again after the server answered that the account is signed in elsewhere. */
    public static final String LOGIN_CONFIRM_URL = BASE_URL + "api/user/login/confirm";
    /** Binds a WeChat account to an existing account. */
    public static final String BIND_URL = BASE_URL + "api/user/bind";
    /** Sends the password reset mail. */
    public static final String FORGET_PASSWORD_URL = BASE_URL + "api/user/password/forget";
    public static final String URL_CHANGE_PASSWORD = BASE_URL + "api/user/password/change";
    public static final String UPDATE_USER_INFO = BASE_URL + "api/user/update";
    public static final String DELETE_USER = BASE_URL + "api/user/delete";
    /** Token for uploading the avatar to the file store. */
    public static final String UPLOAD_TOKEN = BASE_URL + "api/upload/token";
    /** Base of uploaded files: a stored file's address is this plus its key. */
    public static final String IMAGE_DOMAIN = BASE_URL + "files/";
    /** Exchanges a WeChat auth code for the WeChat account. */
    public static final String wxCodeUrl = BASE_URL + "api/wechat/code";
    public static final String wxLoginUrl = BASE_URL + "api/wechat/login";

    // ---- payment ----
    /** Orders for an extra device slot. */
    public static final String URL_PAY_ALIPAY = BASE_URL + "api/pay/device/alipay";
    public static final String URL_PAY_WECHAT = BASE_URL + "api/pay/device/wechat";
    /** Orders for a support (membership) purchase. */
    public static final String SUPPORT_ALIPAY_ORDER = BASE_URL + "api/pay/support/alipay";
    public static final String SUPPORT_WECHAT_ORDER = BASE_URL + "api/pay/support/wechat";

    // ---- members' actions ----
    /** Member-only actions, told apart by the "method" parameter (exif, mosaic, leica, ...). */
    public static final String exifApiPath = BASE_URL + "api/action";
    /** The template list of the template jigsaw. */
    public static final String templateApiPath = BASE_URL + "api/template/list";
    public static final String IMAGE_2_PDF = BASE_URL + "api/pdf/type";
    public static final String GIF_WATERMARK = BASE_URL + "api/gif/watermark";
    public static final String AI_EFFECT_API = BASE_URL + "api/ai/effect";
    public static final String AI_OCR = BASE_URL + "api/ai/ocr";
    public static final String IMAGE_OCR = BASE_URL + "api/image/ocr";
    public static final String OBJECT_SEG = BASE_URL + "api/ai/seg";
    public static final String GPT_TEXT = BASE_URL + "api/ai/text";
    public static final String SEARCH_IMAGE = BASE_URL + "api/image/search";
    public static final String JU_PAI_URL = BASE_URL + "api/jupai";
    public static final String ORIGINAL_WALLPAPER = BASE_URL + "api/wallpaper/original";
    public static final String PC_ORIGINAL_WALLPAPER = BASE_URL + "api/wallpaper/pc/original";
    public static final String HIGH_QUALITY_VIDEO = BASE_URL + "api/wallpaper/video/original";

    // ---- lists ----
    public static final String CAMERA_LOGO_LIST_URL = BASE_URL + "api/camera/logos";
    /** A random text for the image word tool. */
    public static final String IMAGE_WORD_URL = BASE_URL + "api/image/word";
    /** Wallpaper search; format arguments: category, keyword, offset. */
    public static final String SEARCH_WALLPAPER_URL = BASE_URL + "api/wallpaper/search?category=%s&keyword=%s&offset=%d";

    // ---- web pages ----
    public static final String USER_AGREEMENT_URL = BASE_URL + "web/agreement.html";
    public static final String PRIVACY_POLICY_URL = BASE_URL + "web/privacy.html";
    public static final String COPYRIGHT_URL = BASE_URL + "web/copyright.html";
    public static final String SITE_POLICY_URL = BASE_URL + "web/site-policy.html";
    public static final String HELP_URL = BASE_URL + "web/help.html";
    public static final String FTP_HELP_URL = BASE_URL + "web/ftp-help.html";
    public static final String WEB_DAV_MANUAL_URL = BASE_URL + "web/webdav-help.html";

    /**
     * Holds constants only and is never instantiated.
     */
    private ApiUrls() {
    }

    /**
     * The address to read an outside site's URL from: the URL itself, or, when the setting
     * daodaopic.outside names a server, that server's outside/<host><path and query>.
     */
    public static String outside(String url) {
        // Read on every call, unlike daodaopic.server, so a change takes effect at once.
        String server = System.getProperty("daodaopic.outside");
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        return (server.endsWith("/") ? server : server + "/") + "outside/" + url.replaceFirst("^[a-zA-Z]+://", "");
    }

    /**
     * Runs during class initialisation, when BASE_URL is assigned. Fields initialise in text
     * order, so every address must be declared below BASE_URL; one declared above would be built
     * from null.
     */
    private static String baseUrl() {
        String server = System.getProperty("daodaopic.server");
        // A blank property counts as unset. It is read once, so setting it after this class has
        // loaded changes nothing.
        if (server == null || server.trim().isEmpty()) {
            server = DEFAULT_SERVER;
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }
}
