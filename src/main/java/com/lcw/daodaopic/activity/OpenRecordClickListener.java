/*
 * Opens RecordActivity with type 2 from the PDF result dialog, reaching the activity through the
 * success runnable's callback and its name-confirm listener.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

class OpenRecordClickListener implements OnDialogButtonListener {
    final SaveSuccessRunnable runnable;

    OpenRecordClickListener(SaveSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onClick(BaseDialog baseDialogView, View v) {
        RecordActivity.startRecordWithType(runnable.callback.confirmListener.activity, 2);
        return false;
    }
}
