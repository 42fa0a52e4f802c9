package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plain file helpers: new file names, copying, moving and deleting files, copying an asset
 * folder out to disk, and reading names, suffixes and sizes for display.
 */
public class FileUtil {

    /**
     * Read and written only inside the synchronized generateFileName.
     */
    private static long lastNameTime;

    /**
     * A new file name without suffix from the current time, such as "20240131_154502_123".
     * Each call in this process gives a different name, even within the same millisecond.
     */
    public static synchronized String generateFileName() {
        long now = System.currentTimeMillis();
        // When the clock has not moved on, or has gone back, the time is pushed one millisecond
        // past the last name. Two calls at ..._123 give _123 and _124, so names can run ahead of
        // the clock.
        if (now <= lastNameTime) {
            now = lastNameTime + 1;
        }
        lastNameTime = now;
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(now));
    }

    /**
     * Copies source to target, making target's folder when needed. Returns false when the
     * source is missing or the copy fails.
     */
    public static boolean copyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure shows up when the output stream fails to
            // open.
            parent.mkdirs();
        }
        // An existing target is truncated and overwritten.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves the file at fromPath to toPath: a rename when both are on one volume, otherwise a
     * copy followed by deleting the original. Returns whether the file is now at toPath.
     */
    public static boolean transferFile(String fromPath, String toPath) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        File from = new File(fromPath);
        File to = new File(toPath);
        // The same path needs no move; it counts as a success only when the file exists.
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return from.exists();
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A rename fails across volumes, and then the file is copied instead.
        if (from.renameTo(to)) {
            return true;
        }
        if (copyFile(from, to)) {
            // The result depends on the copy alone; whether the original was deleted is not
            // checked.
            from.delete();
            return true;
        }
        return false;
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not
     * be deleted; a missing file counts as deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean ok = true;
        // Children are deleted first, since a folder can only be deleted once it is empty.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be read.
            if (children != null) {
                for (File child : children) {
                    // &= goes on after a failure, so as much as possible is deleted.
                    ok &= deleteFile(child);
                }
            }
        }
        // delete() comes first in the &&, so the folder is still tried after a child failed.
        return file.delete() && ok;
    }

    /** Deletes each path in the list with deleteFile. */
    public static void deleteFiles(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                deleteFile(new File(path));
            }
        }
    }

    /**
     * Copies the asset folder assetDir (and its sub folders) into destDir. Files already on disk
     * with the same length are kept. Returns false when any file could not be copied.
     */
    public static boolean copyAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                // A file, not a folder.
                return copyAsset(assets, assetDir, new File(destDir));
            }
            new File(destDir).mkdirs();
            boolean ok = true;
            for (String name : names) {
                // Asset paths always use "/", whatever the platform separator is.
                ok &= copyAssets(context, assetDir + "/" + name, destDir + "/" + name);
            }
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assets, String assetPath, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = assets.open(assetPath)) {
            // An equal length counts as the same content, so a changed asset of the same length is
            // not copied again.
            if (target.isFile() && target.length() == in.available()) {
                return true;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The last part of a path or URL, without any query or fragment: "a/b/c.jpg?x=1" gives
     * "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        // The query is cut before the fragment: "a/b/c.jpg?x=1#y" gives "c.jpg". Both "/" and "\"
        // count as separators.
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /** The suffix of a file name with its dot, such as ".jpg"; "" when the name has none. */
    public static String getFileSuffix(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0, so a name like ".nomedia" has no suffix; "a.tar.gz" gives ".gz".
        return dot > 0 ? name.substring(dot) : "";
    }

    /** A size in bytes for display, such as "512B", "1.50KB", "2.35MB" or "1.02GB". */
    public static String formatFileSize(long size) {
        // Units are steps of 1024: 1536 gives "1.50KB". Negative sizes fall into "B".
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /**
     * The caller owns both streams and must close them; this method only flushes.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
