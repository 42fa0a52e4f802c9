package util;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a list of media files from one screen to the preview screen: the caller sets
 * previewList before starting the preview, which reads it.
 */
public class MediaDataHolder {

    /**
     * One static list shared by all screens; every reader sees whatever was set last.
     */
    public static List<MediaFile> previewList = new ArrayList<>();
}
