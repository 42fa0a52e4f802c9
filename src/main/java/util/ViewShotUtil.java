package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Pictures of views. */
public class ViewShotUtil {

    /**
     * Draws view, at its laid-out size, onto a new bitmap filled with backgroundColor first.
     * Null when the view has no size yet.
     */
    public static Bitmap capture(View view, int backgroundColor) {
        // createBitmap throws on a zero width or height, so a view that is not laid out yet gives
        // null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first, so transparent parts of the view show the colour and not
        // transparency.
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }
}
