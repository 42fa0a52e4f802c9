/*
 * Handles the confirm button of the save-result dialog by opening the record screen for the
 * activity reached through the task chain.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

class ConfirmClickListener implements OnDialogButtonListener {
    final HeaderDialogTask dialogTask;

    ConfirmClickListener(HeaderDialogTask task) {
        this.dialogTask = task;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View view) {
        RecordActivity.startRecord(dialogTask.saveResultTask.saveHeaderTask.activity);
        return false;
    }
}
