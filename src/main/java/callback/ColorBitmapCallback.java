package callback;

import android.graphics.Bitmap;

/**
 * Receives the colours picked from an image for a gradient background, with a blurred copy of
 * the image.
 */
public interface ColorBitmapCallback {

    /**
     * @param startColor  the gradient's first colour
     * @param centerColor the gradient's second colour
     * @param blurBitmap  the blurred image
     */
    void onResult(int startColor, int centerColor, Bitmap blurBitmap);
}
