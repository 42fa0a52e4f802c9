package mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

/**
 * Pixelates given rectangles of an image, as used to hide text found by OCR.
 */
public class MosaicFilter {

    private MosaicFilter() {
    }

    /**
     * Returns a copy of bitmap in which every rectangle (clipped to the image) is drawn as blocks
     * about a third of the rectangle's shorter side. Returns null for a null bitmap.
     */
    public static Bitmap apply(Context context, Bitmap bitmap, List<Rect> rects) {
        if (bitmap == null) {
            return null;
        }
        // The caller's bitmap is never drawn on. Null rects returns this copy unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (rects == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (Rect rect : rects) {
            // Copied so that intersect() does not clip the caller's rectangle.
            Rect area = new Rect(rect);
            if (!area.intersect(imageRect) || area.isEmpty()) {
                continue;
            }
            // For example, a 30x90 area gives cells of 10 px: it is shrunk to 3x9 and then scaled
            // back up. Cells are never smaller than 4 px.
            int cell = Math.max(4, Math.min(area.width(), area.height()) / 3);
            // Pixels come from the source bitmap, so overlapping rectangles pixelate the original
            // pixels, not an earlier mosaic.
            Bitmap part = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
            Bitmap small = Bitmap.createScaledBitmap(part, Math.max(1, area.width() / cell), Math.max(1, area.height() / cell), true);
            // Scaling up without filtering keeps the block edges hard; the filtered shrink before
            // it averages each block.
            Bitmap blocks = Bitmap.createScaledBitmap(small, area.width(), area.height(), false);
            canvas.drawBitmap(blocks, area.left, area.top, paint);
        }
        return result;
    }
}
