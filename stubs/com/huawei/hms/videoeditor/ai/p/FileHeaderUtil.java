// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai.p;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Recognises image files by their first bytes.
 */
public final class FileHeaderUtil {

    /**
     * Image type by the file's first three bytes as upper-case hex. "000000" stands for HEIF
     * (HEIC), whose callers check the ftyp box that follows.
     */
    public static final Map<String, String> fileTypes;

    static {
        Map<String, String> types = new HashMap<>();
        types.put("FFD8FF", "jpg");
        types.put("89504E", "png");
        types.put("474946", "gif");
        types.put("524946", "webp");
        types.put("49492A", "tif");
        types.put("4D4D00", "tif");
        types.put("000000", "heic");
        fileTypes = Collections.unmodifiableMap(types);
    }

    private FileHeaderUtil() {
    }

    /**
     * Opens the file for reading its header.
     */
    public static FileInputStream openHeaderStream(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * The bytes as upper-case hex, two digits each; null for null or no bytes.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * True when the path names an existing, readable, non-empty regular file.
     */
    public static boolean isLegalFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && file.length() > 0;
    }
}
