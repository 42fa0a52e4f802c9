package task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import callback.JigsawCallback;

/**
 * Renders the plain border of ImageBorderActivity from the original file instead of the screen:
 * a fill area of ratioWidth:ratioHeight in fillColor, the image fitted in its middle with
 * borderWidth of fill on every side and its corners rounded by cornerRadius. The screen's fill
 * area is containerWidth wide (or high, for upright ratios); the render is that layout scaled up
 * until the image keeps its own pixels, at most MAX_SIDE pixels a side. The callback gets the
 * written file.
 */
public class BorderRenderTask implements Runnable {

    private static final int MAX_SIDE = 8192;

    private final String filePath;
    private final int fillColor;
    private final int borderWidth;
    private final int cornerRadius;
    private final int containerWidth;
    private final int ratioWidth;
    private final int ratioHeight;
    private final String savePath;
    private final JigsawCallback callback;

    /**
     * @param borderWidth    the border on screen, in pixels
     * @param cornerRadius   the image's corner radius on screen, in pixels
     * @param containerWidth the width of the screen's fill area, in pixels
     */
    public BorderRenderTask(String filePath, int fillColor, int borderWidth, int cornerRadius, int containerWidth,
                            int ratioWidth, int ratioHeight, String savePath, JigsawCallback callback) {
        this.filePath = filePath;
        this.fillColor = fillColor;
        // Negative sizes become 0. Ratio terms of zero or less become 1, so the ratio divisions
        // below never divide by zero.
        this.borderWidth = Math.max(0, borderWidth);
        this.cornerRadius = Math.max(0, cornerRadius);
        this.containerWidth = containerWidth;
        this.ratioWidth = ratioWidth > 0 ? ratioWidth : 1;
        this.ratioHeight = ratioHeight > 0 ? ratioHeight : 1;
        this.savePath = savePath;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A failed decode is reported as a missing file.
        Bitmap image = TaskImages.decode(filePath, TaskImages.MAX_INPUT_PIXELS);
        if (image == null) {
            callback.onError(MApplication.getInstance().getString(R.string.tips_file_not_exists));
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // The fill area as the screen shows it.
        float box = containerWidth > 0 ? containerWidth : Math.max(imageWidth, imageHeight) + 2f * borderWidth;
        // Wide or square ratios take the box as their width, upright ones as their height. For
        // example, a box of 1000 at 3:4 gives a 750x1000 area.
        float screenWidth = ratioWidth >= ratioHeight ? box : box * ratioWidth / ratioHeight;
        float screenHeight = ratioWidth >= ratioHeight ? box * ratioHeight / ratioWidth : box;
        // The floor of 1 keeps the sizes positive when the border is wider than half the area.
        float innerWidth = Math.max(1f, screenWidth - 2f * borderWidth);
        float innerHeight = Math.max(1f, screenHeight - 2f * borderWidth);
        // fit is screen pixels per image pixel for the image fitted inside the border.
        float fit = Math.min(innerWidth / imageWidth, innerHeight / imageHeight);

        // Scale the screen layout so the image is drawn at its own size, within MAX_SIDE.
        float scale = 1f / fit;
        float largest = Math.max(screenWidth, screenHeight) * scale;
        if (largest > MAX_SIDE) {
            // Past MAX_SIDE the whole layout shrinks together, and the image is then drawn smaller
            // than its own pixels.
            scale *= MAX_SIDE / largest;
        }
        int outWidth = Math.max(1, Math.round(screenWidth * scale));
        int outHeight = Math.max(1, Math.round(screenHeight * scale));
        // The draw size is taken from fit * scale, so it stays in proportion after the cap.
        float drawWidth = imageWidth * fit * scale;
        float drawHeight = imageHeight * fit * scale;
        // The image is centred; the slack on its looser side beyond the border is shared equally.
        float left = (outWidth - drawWidth) / 2f;
        float top = (outHeight - drawHeight) / 2f;

        Bitmap result;
        try {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            image.recycle();
            callback.onError(MApplication.getInstance().getString(R.string.failed_operate));
            return;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawColor(fillColor);
        TaskImages.drawRounded(canvas, image, new Rect(0, 0, imageWidth, imageHeight),
                new RectF(left, top, left + drawWidth, top + drawHeight), cornerRadius * scale);
        // The source is freed before saving to lower peak memory.
        image.recycle();

        boolean saved = TaskImages.save(result, savePath, TaskImages.formatOf(savePath), 100);
        // The output is recycled whether or not the save succeeded.
        result.recycle();
        if (saved) {
            callback.onSuccess(savePath);
        } else {
            callback.onError(MApplication.getInstance().getString(R.string.failed_operate));
        }
    }
}
