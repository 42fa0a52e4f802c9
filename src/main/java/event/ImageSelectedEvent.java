package event;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

/**
 * Posted on the EventBus when the user has picked media for a screen. The type is the tag the
 * requesting screen passed to the picker, so each subscriber can tell its own picks apart.
 */
public class ImageSelectedEvent {

    /** The tag of the request, e.g. "TYPE_IMAGE_SPILT". */
    public final String type;
    /** The picked files, in the order they were picked. */
    public final List<MediaFile> mediaFiles;

    public ImageSelectedEvent(String type, List<MediaFile> mediaFiles) {
        this.type = type;
        this.mediaFiles = mediaFiles;
    }
}
