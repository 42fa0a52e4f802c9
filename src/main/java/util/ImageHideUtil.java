package util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Makes a "hidden picture": one transparent PNG-ready bitmap that shows the upper picture in
 * grey on a white background and the lower picture in grey on a black background. The upper
 * picture's greys are kept in the light half (128-255) and the lower's in the dark half (0-127);
 * for each pixel the alpha and grey are chosen so that blending over white gives the first and
 * over black the second.
 */
public class ImageHideUtil {

    /** Called as rows are done; progress runs from 0 to 1, and at 1 the bitmap is complete. */
    public interface ImageHideListener {
        void onProgress(float progress, Bitmap resultBmp);
    }

    /**
     * Builds the picture on the calling thread. The two bitmaps should have one size; when they
     * do not, the overlapping top-left part is used.
     */
    public static Bitmap hide(Bitmap upBitmap, Bitmap downBitmap, ImageHideListener listener) {
        int width = Math.min(upBitmap.getWidth(), downBitmap.getWidth());
        int height = Math.min(upBitmap.getHeight(), downBitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] upRow = new int[width];
        int[] downRow = new int[width];
        int[] outRow = new int[width];
        // Progress is reported about every twentieth of the rows, and on every row when there are
        // fewer than 20.
        int step = Math.max(1, height / 20);
        for (int y = 0; y < height; y++) {
            upBitmap.getPixels(upRow, 0, width, 0, y, width, 1);
            downBitmap.getPixels(downRow, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // gray()/2 squeezes each grey into half the range: light is 128 to 255, dark is 0
                // to 127.
                int light = 128 + gray(upRow[x]) / 2;
                int dark = gray(downRow[x]) / 2;
                // Over black the pixel gives value·a = dark, and over white value·a + 255(1−a) =
                // light, so alpha = 255 − light + dark. Example: greys 200 and 100 give light 228,
                // dark 50, alpha 77 and value 166.
                int alpha = 255 - light + dark;
                // Alpha is 0 only when light is 255 and dark is 0. Then 0/0 is NaN, Math.round
                // gives 0, and the pixel is fully transparent.
                int value = Math.min(255, Math.round(dark * 255f / alpha));
                outRow[x] = Color.argb(alpha, value, value, value);
            }
            result.setPixels(outRow, 0, width, 0, y, width, 1);
            // The last row is left out here because the call after the loop reports 1.
            if (listener != null && y < height - 1 && (y + 1) % step == 0) {
                listener.onProgress((y + 1) / (float) height, result);
            }
        }
        if (listener != null) {
            listener.onProgress(1.0f, result);
        }
        return result;
    }

    private static int gray(int color) {
        // Luma weights 0.299, 0.587 and 0.114, scaled by 1000; the result stays between 0 and 255.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
