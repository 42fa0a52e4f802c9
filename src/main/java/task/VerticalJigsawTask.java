package task;

import android.app.Activity;

import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import callback.JigsawCallback;

/**
 * Joins images top to bottom into one long image (see {@link LongJigsawTask} for the layout).
 * The mode is the joining algorithm ImageLongJigsawActivity picks: 0 joins the images whole;
 * 1 cuts the title bar each image shares with the one before; 2 cuts the lines an image repeats
 * from the end of the one before; -2 does both and also cuts the bottom bar neighbours share, so
 * screenshots of one scrolling page become one page.
 */
public class VerticalJigsawTask extends LongJigsawTask {

    private final int mode;

    /**
     * @param viewWidth the width of the screen's list the border and radius were set on
     */
    public VerticalJigsawTask(Activity activity, List<MediaFile> data, int mode, int borderStyle, int borderWidth,
                              int cornerRadius, int backgroundColor, int viewWidth, String savePath,
                              JigsawCallback callback) {
        // Passes true to LongJigsawTask; this class only decides which shared parts of
        // neighbouring images are cut.
        super(activity, data, true, borderStyle, borderWidth, cornerRadius, backgroundColor, viewWidth, savePath,
                callback);
        this.mode = mode;
    }

    @Override
    boolean cutsSharedStart() {
        // Modes 1 and -2 cut the title bar an image shares with the one before.
        return mode == 1 || mode == -2;
    }

    @Override
    boolean cutsSharedEnd() {
        // Only -2 cuts the shared bottom bar.
        return mode == -2;
    }

    @Override
    boolean cutsOverlap() {
        // Modes 2 and -2 cut repeated lines. Mode 0, or any value not listed, joins the images
        // whole.
        return mode == 2 || mode == -2;
    }
}
