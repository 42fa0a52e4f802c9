/*
 * Classifies media files and keeps the system media store in step with the app's files. Every type
 * check starts from the lowercased suffix taken from FileUtil.getFileSuffix. The first twelve
 * bytes of the file are read and matched against known signatures only when that suffix is empty,
 * or, for PDFs, when it is not "pdf". fromPath and toMediaFiles build MediaFile entries from File
 * metadata plus getMimeType. scanFiles and deleteFromMediaStore add or remove media store rows.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Media file helpers: telling images, GIFs, PNGs, videos and PDFs apart (by suffix, and for a
 * file without a known suffix by its first bytes), making MediaFile entries from paths, and
 * keeping the system media store in step with files the app writes or deletes.
 */
public class MediaFileUtil {

    /**
     * Entries are lowercase, matching the lowercased output of getSuffix.
     */
    private static final Set<String> IMAGE_SUFFIXES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif"));
    private static final Set<String> VIDEO_SUFFIXES = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "mkv", "mov", "avi", "webm", "flv", "ts", "m4v", "wmv"));

    /**
     * Asks the media scanner to add or refresh the given files, so galleries list them.
     * listener may be null.
     */
    public static void scanFiles(Context context, String[] paths, MediaScannerConnection.OnScanCompletedListener listener) {
        if (context == null || paths == null) {
            return;
        }
        // Null and empty paths are dropped; if none remain, the scanner is not called at all.
        List<String> existing = new ArrayList<>();
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                existing.add(path);
            }
        }
        if (existing.isEmpty()) {
            return;
        }
        // The application context keeps an Activity from being held by the scanner connection. The
        // null mime-type array lets the scanner infer each type from the file extension.
        MediaScannerConnection.scanFile(context.getApplicationContext(), existing.toArray(new String[0]), null, listener);
    }

    /** Removes the media store rows of the given paths; returns how many rows went. */
    public static int deleteFromMediaStore(Context context, List<String> paths) {
        if (context == null || paths == null || paths.isEmpty()) {
            return 0;
        }
        // One placeholder per path: three paths give "_data IN (?,?,?)". The paths are bound as
        // arguments, so quotes in file names need no escaping.
        StringBuilder where = new StringBuilder(MediaStore.MediaColumns.DATA).append(" IN (");
        for (int i = 0; i < paths.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        ContentResolver resolver = context.getContentResolver();
        // The Files table of the external volume covers images, videos and other files alike, so
        // one delete reaches all of them.
        Uri uri = MediaStore.Files.getContentUri("external");
        try {
            return resolver.delete(uri, where.toString(), paths.toArray(new String[0]));
        } catch (Exception e) {
            // Any failure from the provider is reported as zero rows deleted.
            e.printStackTrace();
            return 0;
        }
    }

    /** A MediaFile for the file at path, with its name, MIME type, size and time filled in. */
    public static MediaFile fromPath(String path) {
        // A null path still yields a MediaFile, with only the path set.
        MediaFile mediaFile = new MediaFile(path);
        if (path != null) {
            File file = new File(path);
            mediaFile.setTitle(file.getName());
            mediaFile.setMimeType(getMimeType(path));
            mediaFile.setSize(file.length());
            // Milliseconds become seconds; a missing file gives 0 for both size and time.
            mediaFile.setModified(file.lastModified() / 1000);
        }
        return mediaFile;
    }

    /** fromPath for each path, in order. */
    public static List<MediaFile> toMediaFiles(List<String> paths) {
        List<MediaFile> list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                list.add(fromPath(path));
            }
        }
        return list;
    }

    public static boolean isImage(String path) {
        String suffix = getSuffix(path);
        // When the name has a suffix, the suffix alone decides: "photo.txt" is not an image even
        // if its bytes are JPEG.
        if (!suffix.isEmpty()) {
            return IMAGE_SUFFIXES.contains(suffix);
        }
        byte[] head = readHead(path);
        // readHead returns an empty array for a file it cannot read, so every signature check then
        // fails.
        return isGifHead(head) || isPngHead(head) || isJpegHead(head) || isWebpHead(head) || isBmpHead(head);
    }

    public static boolean isGif(String path) {
        String suffix = getSuffix(path);
        return suffix.isEmpty() ? isGifHead(readHead(path)) : "gif".equals(suffix);
    }

    public static boolean isPngFile(String path) {
        String suffix = getSuffix(path);
        return suffix.isEmpty() ? isPngHead(readHead(path)) : "png".equals(suffix);
    }

    public static boolean isVideo(String path) {
        // Videos are judged by suffix only, so a name without a suffix is never a video.
        return VIDEO_SUFFIXES.contains(getSuffix(path));
    }

    public static boolean isPdfFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if ("pdf".equals(getSuffix(path))) {
            return true;
        }
        // Unlike the other checks, this one also reads the file when there is a different suffix,
        // so a PDF saved with another suffix is still found.
        byte[] head = readHead(path);
        return startsWith(head, new byte[]{'%', 'P', 'D', 'F', '-'});
    }

    /** Whether EXIF data of this file can be edited: JPEG and WebP files. */
    public static boolean isExifSupported(String path) {
        String suffix = getSuffix(path);
        return "jpg".equals(suffix) || "jpeg".equals(suffix) || "webp".equals(suffix);
    }

    static String getMimeType(String path) {
        String suffix = getSuffix(path);
        if ("jpg".equals(suffix)) {
            return "image/jpeg";
        }
        if (IMAGE_SUFFIXES.contains(suffix)) {
            return "image/" + suffix;
        }
        if ("3gp".equals(suffix)) {
            return "video/3gpp";
        }
        if ("mov".equals(suffix)) {
            return "video/quicktime";
        }
        if (VIDEO_SUFFIXES.contains(suffix)) {
            return "video/" + suffix;
        }
        if ("pdf".equals(suffix)) {
            return "application/pdf";
        }
        return "*/*";
    }

    private static String getSuffix(String path) {
        String suffix = FileUtil.getFileSuffix(path);
        // The dot is dropped and the case is folded: "a.JPG" gives "jpg".
        return suffix.isEmpty() ? "" : suffix.substring(1).toLowerCase(Locale.US);
    }

    private static byte[] readHead(String path) {
        // Twelve bytes covers the longest signature checked, WebP, which looks at bytes 8 to 11.
        byte[] head = new byte[12];
        if (TextUtils.isEmpty(path)) {
            return new byte[0];
        }
        try (InputStream in = new FileInputStream(path)) {
            int read = in.read(head);
            // A short file gives a shorter array, and startsWith rejects any array shorter than
            // its prefix.
            return read <= 0 ? new byte[0] : Arrays.copyOf(head, read);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGifHead(byte[] head) {
        return startsWith(head, new byte[]{'G', 'I', 'F', '8'});
    }

    private static boolean isPngHead(byte[] head) {
        return startsWith(head, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    private static boolean isJpegHead(byte[] head) {
        return startsWith(head, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
    }

    private static boolean isBmpHead(byte[] head) {
        return startsWith(head, new byte[]{'B', 'M'});
    }

    private static boolean isWebpHead(byte[] head) {
        // The WebP check needs bytes 0-3 and 8-11; bytes 4-7 are not checked.
        return head.length >= 12 && startsWith(head, new byte[]{'R', 'I', 'F', 'F'})
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
    }
}
