package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * Decodes an image off the UI thread and then passes it to ImageSegApplyTask on the UI thread. A
 * failed load is rethrown unchecked and crashes the worker.
 */
class ImageSegLoadTask implements Runnable {
    final ImageSegActivity activity;
    final String imagePath;
    final boolean tile;

    ImageSegLoadTask(ImageSegActivity activity, String imagePath, boolean tile) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.tile = tile;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = ImageUtil.getBitmap(activity, imagePath);
            activity.runOnUiThread(new ImageSegApplyTask(this, bitmap));
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
