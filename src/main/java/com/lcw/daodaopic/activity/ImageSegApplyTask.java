/*
 * Runs on the UI thread with the bitmap ImageSegLoadTask decoded, setting it as the activity's
 * canvas background, tiled when the load task's tile flag is set.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

class ImageSegApplyTask implements Runnable {
    final ImageSegLoadTask loadTask;
    final Bitmap bitmap;

    ImageSegApplyTask(ImageSegLoadTask loadTask, Bitmap bitmap) {
        this.loadTask = loadTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (loadTask.tile) {
            loadTask.activity.posterCanvas.setTileBackground(bitmap, false);
        } else {
            loadTask.activity.posterCanvas.setBackgroundBitmap(bitmap);
        }
    }
}
