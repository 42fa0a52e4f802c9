/*
 * Writes a snapshot of the activity's captureLayout to a newly named PNG in the image directory,
 * then posts the success flag and path to the UI thread.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import helper.StoragePaths;

import util.FileUtil;

import top.tordedor.foundation.utils.BitmapUtil;

// Renders the capture layout into a PNG file off the UI thread
class SaveHeaderTask implements Runnable {

    final ImageUserHeaderActivity activity; final boolean share;

    SaveHeaderTask(ImageUserHeaderActivity activity, boolean share) {
        this.activity = activity;
        this.share = share;
    }

    @Override
    public void run() {
        // The same path goes on to media scanning, sharing and the confirm message.
        String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
        boolean saved = BitmapUtil.saveBitmapFile(BitmapUtil.loadBitmapFromView(activity.captureLayout), path, Bitmap.CompressFormat.PNG, 100);
        // Result handling touches dialogs and views, so it is posted back to the UI thread.
        activity.runOnUiThread(new SaveResultTask(this, saved, path));
    }
}
