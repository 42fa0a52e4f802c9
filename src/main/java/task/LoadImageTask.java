package task;

import android.graphics.BitmapFactory;

import com.lcw.daodaopic.entity.ItemType;
import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import callback.MediaLoadCallback;
import helper.StoragePaths;
import util.MediaFileUtil;

/**
 * Lists the still images the app has saved (the image folder, GIFs left out) followed by the PDFs
 * it has saved (the PDF folder, as {@link ItemType#ITEM_TYPE_PDF} rows), each part newest first,
 * and hands the list to the callback on the thread that runs this task.
 */
public class LoadImageTask implements Runnable {

    private final MediaLoadCallback callback;

    public LoadImageTask(MediaLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        List<MediaFile> result = new ArrayList<>();
        for (File file : listFiles(StoragePaths.getImageDir(), new FileFilter() {
            @Override
            public boolean accept(File file) {
                String path = file.getAbsolutePath();
                return MediaFileUtil.isImage(path) && !MediaFileUtil.isGif(path);
            }
        })) {
            result.add(withSize(file));
        }
        // When both paths are the same, the PDF pass is skipped, so no PDF rows are listed at all.
        if (!StoragePaths.getPdfDir().equals(StoragePaths.getImageDir())) {
            for (File file : listFiles(StoragePaths.getPdfDir(), new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return MediaFileUtil.isPdfFile(file.getAbsolutePath());
                }
            })) {
                MediaFile mediaFile = MediaFileUtil.fromPath(file.getAbsolutePath());
                mediaFile.setItemType(ItemType.ITEM_TYPE_PDF);
                result.add(mediaFile);
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The files under dirPath (sub folders included, hidden ones skipped) that the filter
     * accepts, newest first; an empty list when the folder is missing.
     */
    static List<File> listFiles(String dirPath, FileFilter filter) {
        List<File> files = new ArrayList<>();
        collect(new File(dirPath), filter, files, 0);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed to put the newest first; Long.compare avoids the
                // overflow that subtracting the times could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    private static void collect(File dir, FileFilter filter, List<File> out, int depth) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder. The root is depth 0, so
        // folders more than eight levels below it are not searched.
        if (children == null || depth > 8) {
            return;
        }
        for (File child : children) {
            // Hidden folders are skipped along with hidden files.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, filter, out, depth + 1);
            } else if (child.length() > 0 && filter.accept(child)) {
                out.add(child);
            }
        }
    }

    /** The file as a MediaFile with its picture's size (0 when it cannot be read). */
    static MediaFile withSize(File file) {
        MediaFile mediaFile = MediaFileUtil.fromPath(file.getAbsolutePath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // outWidth and outHeight are -1 when the file cannot be decoded; max turns that into 0.
        mediaFile.setWidth(Math.max(0, options.outWidth));
        mediaFile.setHeight(Math.max(0, options.outHeight));
        return mediaFile;
    }
}
