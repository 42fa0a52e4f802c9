package task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.ArrayList;
import java.util.List;

import callback.JigsawCallback;

/**
 * The image movie (2-3) as ImageMovieAdapter previews it: every image at one common width (the
 * widest, at most MAX_WIDTH pixels), the first one whole, and each later one slid up under the
 * one before by overlapPercent of its height, so only its lower part (a film's subtitle line)
 * shows. The image is written to savePath; the callback gets the number of images drawn and then
 * savePath.
 */
public class MovieJigsawTask implements Runnable {

    private static final int MAX_WIDTH = 2160;

    private final Activity activity;
    private final List<MediaFile> data;
    private final int overlapPercent;
    private final int backgroundColor;
    private final String savePath;
    private final JigsawCallback callback;

    public MovieJigsawTask(Activity activity, List<MediaFile> data, int overlapPercent, int backgroundColor,
                           String savePath, JigsawCallback callback) {
        this.activity = activity;
        this.data = new ArrayList<>(data);
        // Clamped to 0..99, so each later image always shows part of itself.
        this.overlapPercent = Math.max(0, Math.min(99, overlapPercent));
        this.backgroundColor = backgroundColor;
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        int count = data.size();
        int width = 0;
        int[] heights = new int[count];
        for (int i = 0; i < count; i++) {
            // A null path or a file that is not an image fails the join before anything is drawn.
            int[] size = data.get(i).getPath() == null ? null : TaskImages.uprightSize(data.get(i).getPath());
            if (size == null) {
                fail();
                return;
            }
            width = Math.max(width, size[0]);
        }
        width = Math.min(width, MAX_WIDTH);
        long total = 0;
        for (int i = 0; i < count; i++) {
            int[] size = TaskImages.uprightSize(data.get(i).getPath());
            // For example, width 1080 and a 720 x 1280 image give a height of 1920.
            heights[i] = Math.max(1, Math.round((float) width * size[1] / size[0]));
            total += i == 0 ? heights[i] : shown(heights[i]);
        }
        // No images would give a zero-height bitmap. Over 60M pixels the join fails rather than
        // shrinking.
        if (count == 0 || total * width > 60L * 1024 * 1024) {
            fail();
            return;
        }
        // The cast cannot overflow, as total times width has just been held to at most 60M pixels
        // and width is at least 1.
        Bitmap result = Bitmap.createBitmap(width, (int) total, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        int top = 0;
        for (int i = 0; i < count; i++) {
            Bitmap image = TaskImages.decodeToWidth(data.get(i).getPath(), width);
            if (image == null) {
                result.recycle();
                fail();
                return;
            }
            // The part not hidden under the image before: all of the first, the lower part of the rest.
            int length = i == 0 ? image.getHeight() : Math.min(image.getHeight(), shown(heights[i]));
            // Drawing starts below the hidden top part, so the bottom of the image is what shows.
            int from = image.getHeight() - length;
            canvas.drawBitmap(image, new Rect(0, from, image.getWidth(), image.getHeight()),
                    new Rect(0, top, width, top + length), null);
            top += length;
            image.recycle();
            callback.onProgress(i + 1);
        }
        TaskImages.saveJoined(activity, result, savePath, callback);
    }

    /** The height of a later image that shows below the one before it. */
    private int shown(int height) {
        // The hidden part is truncated, so the shown part rounds up; height 1000 at 80 percent
        // shows 200.
        return Math.max(1, height - (int) (height / 100.0 * overlapPercent));
    }

    private void fail() {
        callback.onError(activity.getString(R.string.image_merge_fail));
    }
}
