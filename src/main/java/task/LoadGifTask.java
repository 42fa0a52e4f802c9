package task;


import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import callback.MediaLoadCallback;
import helper.StoragePaths;
import util.MediaFileUtil;

/**
 * Lists the GIFs the app has saved (they go to the image folder), newest first, and hands the
 * list to the callback on the thread that runs this task.
 */
public class LoadGifTask implements Runnable {

    private final MediaLoadCallback callback;

    public LoadGifTask(MediaLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        List<MediaFile> result = new ArrayList<>();
        // Same walk as LoadImageTask: sub folders are searched, hidden and empty files are
        // skipped, and the newest come first.
        for (File file : LoadImageTask.listFiles(StoragePaths.getImageDir(), new FileFilter() {
            @Override
            public boolean accept(File file) {
                return MediaFileUtil.isGif(file.getAbsolutePath());
            }
        })) {
            result.add(LoadImageTask.withSize(file));
        }
        // With a null callback the folder is still walked and the result is dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
