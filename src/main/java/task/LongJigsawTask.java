package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import callback.JigsawCallback;

/**
 * The work shared by VerticalJigsawTask and HorizontalJigsawTask: joins images into one long
 * image along one axis, as ImageLongVerticalAdapter / ImageLongHorizontalAdapter preview it.
 * <p>
 * Every image is scaled to one common size across the long axis (the largest of the images,
 * at most MAX_ACROSS pixels). The border, its style and the corner radius were set on the screen's
 * list, viewSize pixels across; they are scaled by the same factor as the images. Border styles:
 * 0 a border all round and between the images, 1 a border at both ends and between the images,
 * other values a border only between the images. The subclass says which overlaps to cut where two
 * neighbouring images show the same lines (screenshots of one scrolling page). The image is written
 * to savePath; the callback gets the number of images drawn and then savePath.
 */
abstract class LongJigsawTask implements Runnable {

    private static final int MAX_ACROSS = 2160;
    private static final long MAX_OUTPUT_PIXELS = 60L * 1024 * 1024;

    private final Activity activity;
    private final List<MediaFile> data;
    private final boolean vertical;
    private final int borderStyle;
    private final int borderWidth;
    private final int cornerRadius;
    private final int backgroundColor;
    private final int viewSize;
    private final String savePath;
    private final JigsawCallback callback;

    LongJigsawTask(Activity activity, List<MediaFile> data, boolean vertical, int borderStyle, int borderWidth,
                   int cornerRadius, int backgroundColor, int viewSize, String savePath, JigsawCallback callback) {
        this.activity = activity;
        // A copy, so changes the caller makes to its list while this runs do not reach it.
        this.data = new ArrayList<>(data);
        this.vertical = vertical;
        this.borderStyle = borderStyle;
        // Negative border and radius values count as 0.
        this.borderWidth = Math.max(0, borderWidth);
        this.cornerRadius = Math.max(0, cornerRadius);
        this.backgroundColor = backgroundColor;
        this.viewSize = viewSize;
        this.savePath = savePath;
        this.callback = callback;
    }

    /** @return whether the bars that neighbouring images share at their start (a title bar) are cut */
    abstract boolean cutsSharedStart();

    /** @return whether the bars that neighbouring images share at their end (a navigation bar) are cut */
    abstract boolean cutsSharedEnd();

    /** @return whether the lines an image repeats from the end of the one before are cut */
    abstract boolean cutsOverlap();

    @Override
    public void run() {
        int count = data.size();
        if (count == 0) {
            fail();
            return;
        }
        String[] paths = new String[count];
        int across = 0;
        for (int i = 0; i < count; i++) {
            paths[i] = data.get(i).getPath();
            // A null path or a file that is not an image fails the whole join before anything is
            // decoded.
            int[] size = paths[i] == null ? null : TaskImages.uprightSize(paths[i]);
            if (size == null) {
                fail();
                return;
            }
            // Across is the width for images joined top to bottom and the height for side-by-side
            // ones.
            across = Math.max(across, vertical ? size[0] : size[1]);
        }
        across = Math.min(across, MAX_ACROSS);

        // Pass 1: the length of every image at the common size and the lines cut from its ends.
        int[] lengths = new int[count];
        int[] cutStart = new int[count];
        int[] cutEnd = new int[count];
        // Without any cutting, lengths come from the file headers alone and no image is decoded in
        // this pass.
        boolean matching = cutsSharedStart() || cutsSharedEnd() || cutsOverlap();
        long[] previous = null;
        for (int i = 0; i < count; i++) {
            if (!matching) {
                int[] size = TaskImages.uprightSize(paths[i]);
                // For example, across 1080 and a 540 x 2000 image give a length of 4000.
                lengths[i] = vertical ? Math.max(1, Math.round((float) across * size[1] / size[0]))
                        : Math.max(1, Math.round((float) across * size[0] / size[1]));
                continue;
            }
            Bitmap image = decode(paths[i], across);
            if (image == null) {
                fail();
                return;
            }
            long[] lines = OverlapFinder.lineHashes(image, vertical);
            // The length is the decoded image's line count, the same figure pass 2 draws from.
            lengths[i] = lines.length;
            image.recycle();
            if (previous != null) {
                // Shared bars may take at most a third of the shorter image; 2400 and 1800 lines
                // give 600.
                int limit = Math.min(previous.length, lines.length) / 3;
                int start = cutsSharedStart() ? OverlapFinder.commonStart(previous, lines, limit) : 0;
                int end = cutsSharedEnd() ? OverlapFinder.commonEnd(previous, lines, limit) : 0;
                int overlap = 0;
                if (cutsOverlap()) {
                    // The overlap is looked for in the previous image before its shared end bar
                    // and in this one after its shared start bar. The minus one keeps at least one
                    // line of each image outside the overlap.
                    int previousEnd = previous.length - end;
                    int most = Math.min(previousEnd - cutStart[i - 1], lines.length - end - start) - 1;
                    overlap = OverlapFinder.overlap(previous, previousEnd, lines, start, most);
                }
                // The previous image loses the shared end bar and this one the shared start bar
                // plus the overlap, so the first image keeps its start bar and the last its end
                // bar.
                cutEnd[i - 1] = end;
                cutStart[i] = start + overlap;
            }
            previous = lines;
        }

        // The border and radius were set on the screen's list; scale them like the images.
        int screenAcross = viewSize - (borderStyle == 0 ? 2 * borderWidth : 0);
        // A zero view size, or borders as wide as the view, leave the border and radius unscaled.
        float scale = viewSize > 0 && screenAcross > 0 ? (float) across / screenAcross : 1f;
        int border = Math.round(borderWidth * scale);
        float radius = cornerRadius * scale;
        int sideMargin = borderStyle == 0 ? border : 0;
        int endMargin = borderStyle == 0 || borderStyle == 1 ? border : 0;
        // Summed in long so a very long join cannot overflow before the pixel limit is checked.
        long total = 2L * endMargin + (long) border * (count - 1);
        for (int i = 0; i < count; i++) {
            // Every image keeps at least one line, matching the clamping in pass 2.
            total += Math.max(1, lengths[i] - cutStart[i] - cutEnd[i]);
        }
        int outAcross = across + 2 * sideMargin;
        float shrink = 1f;
        // Both sides shrink by the square root, so the area fits the limit; twice the limit gives
        // a factor of about 0.71.
        if (total * outAcross > MAX_OUTPUT_PIXELS) {
            shrink = (float) Math.sqrt((double) MAX_OUTPUT_PIXELS / (total * outAcross));
        }
        int outLength = Math.max(1, (int) (total * shrink));
        int outWidth = Math.max(1, (int) (outAcross * shrink));
        Bitmap result;
        try {
            // The long axis is the height when joining top to bottom and the width when joining
            // side by side.
            result = vertical ? Bitmap.createBitmap(outWidth, outLength, Bitmap.Config.ARGB_8888)
                    : Bitmap.createBitmap(outLength, outWidth, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            fail();
            return;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        // Pass 2 then draws in full-size coordinates, and the canvas applies the shrink.
        canvas.scale(shrink, shrink);

        // Pass 2: draw every image without its cut lines.
        int position = endMargin;
        for (int i = 0; i < count; i++) {
            Bitmap image = decode(paths[i], across);
            if (image == null) {
                result.recycle();
                fail();
                return;
            }
            int imageLength = vertical ? image.getHeight() : image.getWidth();
            // From and to are clamped so at least one line is drawn, even when the cut lines cover
            // the whole image.
            int from = Math.min(cutStart[i], imageLength - 1);
            int to = Math.max(from + 1, imageLength - cutEnd[i]);
            int length = to - from;
            Rect src = vertical ? new Rect(0, from, image.getWidth(), to) : new Rect(from, 0, to, image.getHeight());
            RectF dst = vertical ? new RectF(sideMargin, position, sideMargin + across, position + length)
                    : new RectF(position, sideMargin, position + length, sideMargin + across);
            TaskImages.drawRounded(canvas, image, src, dst, radius);
            image.recycle();
            position += length + border;
            // The callback is used without a null check here and in fail(), so it must not be
            // null.
            callback.onProgress(i + 1);
        }

        // saveJoined recycles result, whether or not the file was written.
        TaskImages.saveJoined(activity, result, savePath, callback);
    }

    private Bitmap decode(String path, int across) {
        return vertical ? TaskImages.decodeToWidth(path, across) : TaskImages.decodeToHeight(path, across);
    }

    private void fail() {
        callback.onError(activity.getString(R.string.image_merge_fail));
    }
}
