/*
 * Runs on the UI thread after a conversion error: it closes the waiting dialog through the static
 * LoadingDialog.dismissLoading and shows the failure string as a toast.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.LoadingDialog;

import util.ToastUtil;

class SaveFailedRunnable implements Runnable {
    final PdfConvertCallback callback;

    SaveFailedRunnable(PdfConvertCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LoadingDialog.dismissLoading();
        ToastUtil.showInfo(MApplication.getInstance(),
                callback.confirmListener.activity.getString(
                        R.string.jigsaw_failed));
    }
}
