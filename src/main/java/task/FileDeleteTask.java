package task;

import android.content.Context;
import android.text.TextUtils;

import com.lcw.daodaopic.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.FileDeletedEvent;
import util.FileUtil;
import util.MediaFileUtil;

/**
 * Deletes the given files from storage and drops them from the system media store, then posts
 * {@link FileDeletedEvent} so that the lists showing them redraw. Meant for a background thread.
 */
public class FileDeleteTask implements Runnable {

    private final Context context;
    private final List<MediaFile> mediaFiles;

    public FileDeleteTask(Context context, List<MediaFile> mediaFiles) {
        // The application context keeps the task from holding an Activity while it runs.
        this.context = context.getApplicationContext();
        // Copied so later changes to the caller's list do not affect this run.
        this.mediaFiles = new ArrayList<>(mediaFiles);
    }

    @Override
    public void run() {
        List<String> paths = new ArrayList<>();
        for (MediaFile mediaFile : mediaFiles) {
            String path = mediaFile.getPath();
            // Files with an empty path are skipped and not sent to the media store.
            if (!TextUtils.isEmpty(path)) {
                FileUtil.deleteFile(new File(path));
                // The path is collected whatever the deletion's outcome, so its media store entry
                // is dropped too.
                paths.add(path);
            }
        }
        MediaFileUtil.deleteFromMediaStore(context, paths);
        // The event is posted from this thread; subscribers that touch views need a main-thread
        // mode.
        EventBus.getDefault().post(new FileDeletedEvent());
    }
}
