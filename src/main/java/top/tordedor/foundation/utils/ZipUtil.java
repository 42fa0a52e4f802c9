package top.tordedor.foundation.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder, or a single file, into a zip file.
 */
public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Zips srcPath into zipPath. A folder is stored under its own name with everything inside it;
     * a file is stored alone.
     *
     * @throws IOException when srcPath does not exist or a file cannot be read or written
     */
    public static void zipFolder(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("no such file: " + srcPath);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // The top entry is named after the source, so unzipping gives back one folder or file.
            // Closing the stream writes the zip's central directory.
            addToZip(src, src.getName(), out);
        }
    }

    private static void addToZip(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            // A directory entry ends in "/", so empty folders are kept. Entry names always use
            // "/", whatever the platform separator is.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read, and such a folder is stored
            // empty.
            if (children != null) {
                for (File child : children) {
                    addToZip(child, entryName + "/" + child.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // The file stream is closed before the entry is finished, so one file handle is open at a
        // time.
        out.closeEntry();
    }
}
