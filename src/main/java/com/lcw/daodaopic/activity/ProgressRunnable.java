/*
 * Rewrites the waiting dialog message with the reported progress over the image count, e.g. 3 of
 * 5; it relies on loadingDialog having been set before the task started.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.R;

class ProgressRunnable implements Runnable {
    final PdfConvertCallback callback;
    final int progress;

    ProgressRunnable(PdfConvertCallback callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public void run() {
        callback.confirmListener.activity.loadingDialog.setMessage(String.format(callback.confirmListener.activity
                .getString(R.string.image_2_pdf_tips), progress, callback.confirmListener.activity.mediaList.size()));
    }
}
