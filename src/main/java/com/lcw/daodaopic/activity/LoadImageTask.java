/*
 * Takes the activity, image path and tiling flag from loadImageInBackground and posts a
 * ShowBitmapTask with the decoded bitmap to the activity's UI thread, which reads those same
 * fields back.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.utils.ImageUtil;
import util.ToastUtil;

/**
 * Decodes a background image on an IO thread and hands it to the UI thread. Load failures show
 * an error message.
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
            // ImageUtil.getBitmap blocks this IO thread; only ExecutionException and
            // InterruptedException are caught, and each ends in the failure toast.
            Bitmap bitmap = ImageUtil.getBitmap(activity, path);
            activity.runOnUiThread(new ShowBitmapTask(this, bitmap));
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(MApplication.getInstance(), activity.getString(R.string.toast_get_images_failed));
                }
            });
        }
    }
}
