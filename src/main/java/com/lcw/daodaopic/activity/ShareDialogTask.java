package com.lcw.daodaopic.activity;

import java.util.Arrays;

import helper.ConfirmDialog;

import util.ShareUtil;

/**
 * Chooses what follows a save from the user's original choice: a share sheet, or a confirm dialog
 * showing the saved path.
 */
class ShareDialogTask implements Runnable {

    final ShareResultTask resultTask;

    ShareDialogTask(ShareResultTask resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void run() {
        if (resultTask.exportTask.share) {
            ShareUtil.shareImages(resultTask.exportTask.activity, Arrays.asList(resultTask.path));
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            // The path is inserted into the formatted message string.
            confirmDialog.show(resultTask.exportTask.activity, String.format(resultTask.exportTask.activity.getString(2131820841), resultTask.path), new ShareConfirmListener(ShareDialogTask.this), new ShareCancelListener(ShareDialogTask.this));
        }
    }
}
