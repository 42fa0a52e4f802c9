// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
// This stand-in does no AI: Huawei's segmentation model is not part of this build, so
// initEngine always reports ERROR_UNSUPPORTED through the callback and the app takes its own
// failure path.
package com.huawei.hms.videoeditor.ai;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Object segmentation engine: cuts out the object that a traced line marks. Not available here;
 * every request ends in onError with ERROR_UNSUPPORTED, delivered on the main thread.
 */
public class HVEAIObjectSeg {

    /** The engine is not available in this build. */
    public static final int ERROR_UNSUPPORTED = 1;

    private static final String UNSUPPORTED_MESSAGE = "object segmentation is not available";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void initEngine(HVEAIInitialCallback callback) {
        mainHandler.post(() -> callback.onError(ERROR_UNSUPPORTED, UNSUPPORTED_MESSAGE));
    }

    /**
     * Would return the object's mask for the image and the traced points.
     */
    public void objectSegImageDetect(String image, List<HVEPosition2D> points, HVEAIProcessCallback<byte[]> callback) {
        mainHandler.post(() -> callback.onError(ERROR_UNSUPPORTED, UNSUPPORTED_MESSAGE));
    }

    /**
     * Drops callbacks not yet delivered.
     */
    public void releaseEngine() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
