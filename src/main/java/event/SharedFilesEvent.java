package event;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

/**
 * Posted on the EventBus by RecordActivity with the files it is about to delete, so that the
 * media lists can drop them.
 */
public class SharedFilesEvent {

    /**
     * MediaListFragment drops matching files with removeAll and ignores a null list.
     */
    public final List<MediaFile> files;

    public SharedFilesEvent(List<MediaFile> files) {
        this.files = files;
    }
}
