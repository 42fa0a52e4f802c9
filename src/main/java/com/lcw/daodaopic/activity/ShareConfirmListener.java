package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * Confirm button of the post-save dialog. It opens RecordActivity from the editing activity: the
 * export task's activity after a mosaic export, or the save task's activity after an image save.
 */
class ShareConfirmListener implements OnDialogButtonListener {

    final ShareDialogTask dialogTask;

    ShareConfirmListener(ShareDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        if (dialogTask.resultTask != null) {
            RecordActivity.startRecord(dialogTask.resultTask.exportTask.activity);
        } else {
            RecordActivity.startRecord(dialogTask.showResultTask.saveTask.activity);
        }
        // Returns false, the same as the other OK handlers in this package.
        return false;
    }
}
