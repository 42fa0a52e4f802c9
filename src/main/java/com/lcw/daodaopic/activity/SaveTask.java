/*
 * Runs on an IO thread: captures the activity's fillLayout as a bitmap, doubles both sides when
 * scale is set (e.g. 1080×1080 becomes 2160×2160), writes it to path as a PNG at quality 100, and
 * hands the success flag to SaveDone on the UI thread.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import top.tordedor.foundation.utils.BitmapUtil;

class SaveTask implements Runnable {
    final ImageBorderActivity activity;
    final boolean scale;
    final String path;
    final boolean share;

    SaveTask(ImageBorderActivity activity, boolean scale, String path, boolean share) {
        this.activity = activity;
        this.scale = scale;
        this.path = path;
        this.share = share;
    }

    @Override
    public void run() {
        Bitmap loadBitmap = BitmapUtil.loadBitmapFromView(activity.fillLayout);
        if (scale) {
            loadBitmap = Bitmap.createScaledBitmap(loadBitmap, loadBitmap.getWidth() * 2, loadBitmap.getHeight() * 2, true);
        }
        boolean result = BitmapUtil.saveBitmapFile(loadBitmap, path, Bitmap.CompressFormat.PNG, 100);
        activity.runOnUiThread(new SaveDone(SaveTask.this, result));
    }
}
