package helper;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the web address in a piece of text, such as a shared message that has words around the
 * link.
 */
public class UrlParser {

    /**
     * The match stops at whitespace, quotes, angle brackets, CJK punctuation, ideographs and
     * full-width forms, so a link followed directly by Chinese text ends where that text starts.
     */
    private static final Pattern HTTP_URL = Pattern.compile("https?://[^\\s\"'<>\\u3000-\\u303f\\u4e00-\\u9fff\\uff00-\\uffef]+",
            Pattern.CASE_INSENSITIVE);

    private UrlParser() {
    }

    /**
     * @return the first http(s) address in the text; failing that, the first bare web address
     * (e.g. "www.example.com/a") with "http://" put in front; null when there is none
     */
    public static String parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher http = HTTP_URL.matcher(text);
        // An explicit http(s) link anywhere in the text wins over an earlier bare address.
        if (http.find()) {
            return http.group();
        }
        Matcher web = Patterns.WEB_URL.matcher(text);
        while (web.find()) {
            String found = web.group();
            // A bare word with a dot (a file name, a version number) is not taken as a link.
            if (found.contains("/") || found.toLowerCase().startsWith("www.")) {
                return "http://" + found;
            }
        }
        return null;
    }
}
