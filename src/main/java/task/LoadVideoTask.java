package task;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.lcw.daodaopic.entity.MediaFile;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import callback.MediaLoadCallback;
import helper.StoragePaths;
import util.MediaFileUtil;

/**
 * Lists the videos the app has saved (the video folder), newest first, with each one's length
 * and frame size read from the file, and hands the list to the callback on the thread that runs
 * this task.
 */
public class LoadVideoTask implements Runnable {

    private final Context context;
    private final MediaLoadCallback callback;

    public LoadVideoTask(Context context, MediaLoadCallback callback) {
        // Keeps the application context, so a task still running after the screen is closed does
        // not hold on to that screen.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        List<MediaFile> result = new ArrayList<>();
        for (File file : LoadImageTask.listFiles(StoragePaths.getVideoDir(), new FileFilter() {
            @Override
            public boolean accept(File file) {
                return MediaFileUtil.isVideo(file.getAbsolutePath());
            }
        })) {
            MediaFile mediaFile = MediaFileUtil.fromPath(file.getAbsolutePath());
            // A file the retriever cannot read is still listed, with zero length, width and
            // height.
            readVideoInfo(file, mediaFile);
            result.add(mediaFile);
        }
        // With no callback the list is built and dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /** Fills in length and size; a file the retriever cannot read keeps zeros. */
    private void readVideoInfo(File file, MediaFile mediaFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            mediaFile.setDuration(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            mediaFile.setWidth((int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            mediaFile.setHeight((int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally, so the retriever is freed even when setDataSource throws; an
            // error from release itself is ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        try {
            // Missing (null) or non-numeric metadata reads as 0, never as an exception.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
