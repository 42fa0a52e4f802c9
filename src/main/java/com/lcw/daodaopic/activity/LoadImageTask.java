package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * Decodes a background image on an IO thread and hands it to the UI thread. Load failures are
 * rethrown unchecked on the worker thread.
 */
class LoadImageTask implements java.lang.Runnable {
    final ImageSegHandActivity activity;
    final String path;
    final boolean asTile;

    LoadImageTask(ImageSegHandActivity activity, String path, boolean asTile) {
        this.activity = activity;
        this.path = path;
        this.asTile = asTile;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = ImageUtil.getBitmap(activity, path);
            activity.runOnUiThread(new ShowBitmapTask(this, bitmap));
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
