package helper;

import android.net.Uri;
import android.text.TextUtils;

import com.lcw.daodaopic.ApiUrls;

/**
 * Builds the addresses the app calls on its server. A path is resolved against the server's
 * base address, and a signed-in user's id is added as the "loginId" query parameter, so the
 * server can answer for that user (for example, whether a member-only action is allowed).
 */
public class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * @param url an absolute address or a path on the app's server
     * @return the absolute address, with loginId added when a user is signed in
     */
    public static String build(String url) {
        // Relative paths are resolved before loginId is added, so the parameter always lands on an
        // absolute address. A null url gives the base address itself.
        String absolute = resolve(url, ApiUrls.BASE_URL);
        if (!UserManager.isLoggedIn()) {
            return absolute;
        }
        String loginId = String.valueOf(UserManager.getUser().getLoginId());
        // appendQueryParameter encodes the id and picks "?" or "&" itself, so a query already in
        // the address is kept.
        return Uri.parse(absolute).buildUpon()
                .appendQueryParameter("loginId", loginId)
                .build()
                .toString();
    }

    /**
     * @param url  an image's address, or its key in the file store ({@link ApiUrls#IMAGE_DOMAIN})
     * @param size the longest side wanted, in pixels
     * @return the address of a copy scaled to fit size x size; an empty url stays as it is
     */
    public static String getThumbnailUrl(String url, int size) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String absolute = resolve(url, ApiUrls.IMAGE_DOMAIN);
        return absolute + (absolute.contains("?") ? "&" : "?") + "imageView2/2/w/" + size + "/h/" + size;
    }

    private static String resolve(String url, String base) {
        if (url == null) {
            return base;
        }
        // Only lower-case schemes are checked; any other text is treated as a path on base.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // One leading slash is dropped, so "/a.png" and "a.png" both become base + "a.png". The
        // base is used as given.
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }
}
