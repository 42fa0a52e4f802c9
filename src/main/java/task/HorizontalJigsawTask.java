package task;

import android.app.Activity;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import callback.JigsawCallback;

/**
 * Joins images left to right into one wide image (see {@link LongJigsawTask} for the layout).
 * The mode is the joining algorithm ImageLongJigsawActivity picks: 0 joins the images whole;
 * 1 and 2 cut the columns an image repeats from the right edge of the one before, so shots of
 * one sideways-scrolled view become one.
 */
public class HorizontalJigsawTask extends LongJigsawTask {

    private final int mode;

    /**
     * @param viewHeight the height of the screen's list the border and radius were set on
     */
    public HorizontalJigsawTask(Activity activity, List<MediaFile> data, int mode, int borderStyle, int borderWidth,
                                int cornerRadius, int backgroundColor, int viewHeight, String savePath,
                                JigsawCallback callback) {
        // Only the overlap cut depends on mode here; the shared-start and shared-end cuts are
        // always off for this task, whatever mode is given.
        super(activity, data, false, borderStyle, borderWidth, cornerRadius, backgroundColor, viewHeight, savePath,
                callback);
        this.mode = mode;
    }

    @Override
    boolean cutsSharedStart() {
        return false;
    }

    @Override
    boolean cutsSharedEnd() {
        return false;
    }

    @Override
    boolean cutsOverlap() {
        // Any other mode, 0 included, joins the images whole with no cut.
        return mode == 1 || mode == 2;
    }
}
