/*
 * Applies a bitmap decoded by LoadImageTask to the activity's poster canvas on the UI thread, as a
 * tiled background when asTile is set and otherwise as a plain background bitmap.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

class ShowBitmapTask implements java.lang.Runnable {
    final LoadImageTask task;
    final Bitmap bitmap;

    ShowBitmapTask(LoadImageTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (task.asTile) {
            task.activity.posterCanvas.setTileBackground(bitmap, false);
        } else {
            task.activity.posterCanvas.setBackgroundBitmap(bitmap);
        }
    }
}
