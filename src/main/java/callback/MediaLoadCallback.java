package callback;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

/**
 * Receives the media files that a loading task found. It is called on the task's thread.
 */
public interface MediaLoadCallback {

    /**
     * Updating views from here needs a post to the main thread, unless the task runs there.
     */
    void onResult(List<MediaFile> files);
}
