package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * Confirm button of the post-save dialog. It opens RecordActivity from the editing activity.
 */
class ShareConfirmListener implements OnDialogButtonListener {

    final ShareDialogTask dialogTask;

    ShareConfirmListener(ShareDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        RecordActivity.startRecord(dialogTask.resultTask.exportTask.activity);
        return false;
    }
}
