package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * Confirm button of the post-save prompt: it opens the record screen.
 */
class ShareConfirmListener implements OnDialogButtonListener {

    final ShareDialogTask dialogTask;

    ShareConfirmListener(ShareDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View view) {
        RecordActivity.startRecord(dialogTask.resultTask.saveTask.activity);
        // Returns false, the same as the other OK handlers in this package.
        return false;
    }

}
