package helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns a server answer body into its JSON text. The server may send the JSON as is or wrapped
 * in Base64; plain JSON (starting with "{" or "[") passes through unchanged.
 */
public class ResponseDecoder {

    private ResponseDecoder() {
    }

    /**
     * @return the JSON text of the body, or the body unchanged when it is neither JSON nor valid
     * Base64; null stays null
     */
    public static String decode(String body) {
        if (body == null) {
            return null;
        }
        String text = body.trim();
        if (text.isEmpty() || text.startsWith("{") || text.startsWith("[")) {
            return text;
        }
        try {
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            return new String(bytes, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return body;
        }
    }
}
