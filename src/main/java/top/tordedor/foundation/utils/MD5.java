package top.tordedor.foundation.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of strings and files, as 32 lower-case hex digits.
 */
public class MD5 {

    private MD5() {
    }

    /**
     * @return the MD5 of the UTF-8 bytes of the text, or "" for null
     */
    public static String md5To32(String text) {
        // An empty string still gets a digest, d41d8cd9…; only null gives "".
        if (text == null) {
            return "";
        }
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the MD5 of the file's bytes, or null when the file cannot be read
     */
    public static String getFileMD5(String path) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            // Reading in 8 KB blocks keeps large files out of memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            // Every Java platform must provide MD5, so this exception is not expected in practice.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask removes sign extension. Byte -1 (0xFF) shifted is -1, masked it is 15, so
            // the byte prints as "ff". forDigit gives lower-case letters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
