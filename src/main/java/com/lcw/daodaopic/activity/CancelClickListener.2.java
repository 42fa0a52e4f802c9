package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * The cancel button takes no action of its own.
 */
class CancelClickListener implements OnDialogButtonListener {
    final HeaderDialogTask dialogTask;

    CancelClickListener(HeaderDialogTask task) {
        this.dialogTask = task;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View view) {
        // Returns false, matching the confirm button.
        return false;
    }
}
