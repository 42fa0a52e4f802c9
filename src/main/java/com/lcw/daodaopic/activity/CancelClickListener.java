package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * The cancel button of the result dialog only closes it; the runnable field is held but never
 * read.
 */
class CancelClickListener implements OnDialogButtonListener {
    final SaveSuccessRunnable runnable;

    CancelClickListener(SaveSuccessRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onClick(BaseDialog baseDialogView, View v) {
        return false;
    }
}
