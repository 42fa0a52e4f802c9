package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for android-gif-drawable's native decoder, whose library cannot load under
 * Robolectric: a GIF opened by path (GifImageView.setImageURI with a file URI) reports its real
 * size and shows its first frame, decoded by BitmapFactory, without animating. Other natives of
 * the instrumented class answer their defaults.
 */
@Implements(value = GifInfoHandle.class, isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /**
     * Set in the constructor; a handle whose file did not decode is never built, so the getters
     * never see null.
     */
    private Bitmap firstFrame;

    @Implementation
    protected static void __staticInitializer__() {
        // The real one loads the native library.
    }

    @Implementation
    protected void __constructor__(String path) throws GifIOException {
        firstFrame = BitmapFactory.decodeFile(path);
        if (firstFrame == null) {
            // An undecodable path fails at construction, not later on a null bitmap.
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, path);
        }
    }

    @Implementation
    protected int getWidth() {
        return firstFrame.getWidth();
    }

    @Implementation
    protected int getHeight() {
        return firstFrame.getHeight();
    }

    @Implementation
    protected int getNumberOfFrames() {
        // One frame, so the GIF shows as a still image.
        return 1;
    }

    /** Draws the first frame and ends the animation (-1: no next frame). */
    @Implementation
    protected long renderFrame(Bitmap buffer) {
        new Canvas(buffer).drawBitmap(firstFrame, 0, 0, null);
        // Returning -1 means no next frame is scheduled, so nothing animates.
        return -1;
    }
}
