/*
 * Receives Image2PdfTask's progress, success and error reports and posts each as a runnable with
 * runOnUiThread on the activity held by its confirm listener, so those runnables can update
 * dialogs whatever thread the task reports from.
 */
package com.lcw.daodaopic.activity;

import callback.JigsawCallback;

class PdfConvertCallback implements JigsawCallback {
    final PdfNameConfirmListener confirmListener;

    PdfConvertCallback(PdfNameConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onProgress(int progress) {
        confirmListener.activity.runOnUiThread(new ProgressRunnable(this, progress));
    }

    @Override
    public void onSuccess(String pdfPath) {
        confirmListener.activity.runOnUiThread(new SaveSuccessRunnable(this, pdfPath));
    }

    @Override
    public void onError(String errorMessage) {
        confirmListener.activity.runOnUiThread(new SaveFailedRunnable(this));
    }
}
