/*
 * Runs off the UI thread to capture the preview ImageView as a bitmap and write it as a PNG with a
 * generated name in the app's image directory. The outcome and path are then passed to
 * ShowResultTask on the UI thread.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import helper.StoragePaths;

import util.FileUtil;

import top.tordedor.foundation.utils.BitmapUtil;

class SaveImageTask implements Runnable {

    final JuPaiActivity activity;

    final boolean share;

    SaveImageTask(JuPaiActivity activity, boolean share) {
        this.activity = activity;
        this.share = share;
    }

    @Override
    public void run() {
        String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";

        Bitmap bitmap = BitmapUtil.loadBitmapFromView(activity.previewImage);
        // The quality value 100 is passed as well, even though the PNG format is used.
        boolean result = BitmapUtil.saveBitmapFile(bitmap, filePath, Bitmap.CompressFormat.PNG, 100);
        activity.runOnUiThread(new ShowResultTask(this, result, filePath));

    }

}
