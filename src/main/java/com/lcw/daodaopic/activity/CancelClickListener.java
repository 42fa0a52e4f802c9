package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * The cancel button of the result dialog only closes it; the runnable field is held but never
 * read. The same listener serves the record prompt after a header save, made with the dialog task
 * instead; the cancel button takes no action of its own there either.
 */
class CancelClickListener implements OnDialogButtonListener {
    final SaveSuccessRunnable runnable;
    final HeaderDialogTask dialogTask;

    CancelClickListener(SaveSuccessRunnable runnable) {
        this.runnable = runnable;
        this.dialogTask = null;
    }

    CancelClickListener(HeaderDialogTask task) {
        this.runnable = null;
        this.dialogTask = task;
    }

    @Override
    public boolean onClick(BaseDialog baseDialogView, View v) {
        // Returns false, matching the confirm button.
        return false;
    }
}
