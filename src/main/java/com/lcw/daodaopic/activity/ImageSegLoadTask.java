package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.concurrent.ExecutionException;

import top.tordedor.foundation.utils.ImageUtil;
import util.ToastUtil;

/**
 * Decodes an image off the UI thread and then passes it to ImageSegApplyTask on the UI thread. A
 * failed load shows an error message.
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
