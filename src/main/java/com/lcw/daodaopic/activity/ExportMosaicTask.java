/*
 * Runs off the main thread: it writes the mosaic view's current image as a PNG with a generated
 * name in the app's image directory, then passes the save result and path to ShareResultTask on
 * the UI thread.
 */
package com.lcw.daodaopic.activity;

import helper.StoragePaths;

import util.FileUtil;

class ExportMosaicTask implements Runnable {

    final ImageAiOcrMosaicActivity activity;

    final boolean share;

    ExportMosaicTask(ImageAiOcrMosaicActivity activity, boolean share) {
        this.activity = activity;
        this.share = share;
    }

    @Override
    public void run() {
        final String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
        boolean saved = activity.mosaicView.save(path);
        activity.runOnUiThread(new ShareResultTask(ExportMosaicTask.this, saved, path));
    }
}
