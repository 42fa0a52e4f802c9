package mosaic;

import android.graphics.Rect;

import com.lcw.daodaopic.entity.BaiDuOcrEntity;

import java.util.ArrayList;

/**
 * Turns the word boxes of an OCR result into rectangles to cover with mosaic.
 */
public class MosaicRectUtil {

    private MosaicRectUtil() {
    }

    /** One rectangle per recognised word box; empty for a null result. */
    public static ArrayList<Rect> toRects(BaiDuOcrEntity entity) {
        ArrayList<Rect> rects = new ArrayList<>();
        if (entity == null || entity.getWords_result() == null) {
            return rects;
        }
        for (BaiDuOcrEntity.WordsResult result : entity.getWords_result()) {
            // Null entries and boxes without a location are skipped instead of failing.
            BaiDuOcrEntity.WordsResult.Location location = result == null ? null : result.getLocation();
            if (location == null) {
                continue;
            }
            // OCR gives a size, Rect wants edges: left 10 and width 50 give right 60. Boxes are
            // not clipped here; MosaicFilter clips them to the image.
            rects.add(new Rect(location.getLeft(), location.getTop(),
                    location.getLeft() + location.getWidth(), location.getTop() + location.getHeight()));
        }
        return rects;
    }
}
