package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.R;

import java.util.Arrays;

import helper.ConfirmDialog;

import util.ShareUtil;

/**
 * Chooses what follows a save from the user's original choice: a share sheet, or a confirm dialog
 * showing the saved path. It is made either after a mosaic export (ShareResultTask) or after an
 * image save (ShowResultTask); exactly one of the two fields is set.
 */
class ShareDialogTask implements Runnable {

    final ShareResultTask resultTask;

    final ShowResultTask showResultTask;

    ShareDialogTask(ShareResultTask resultTask) {
        this.resultTask = resultTask;
        this.showResultTask = null;
    }

    ShareDialogTask(ShowResultTask resultTask) {
        this.resultTask = null;
        this.showResultTask = resultTask;
    }

    @Override
    public void run() {
        if (resultTask != null) {
            if (resultTask.exportTask.share) {
                ShareUtil.shareImages(resultTask.exportTask.activity, Arrays.asList(resultTask.path));
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                // The path is inserted into the formatted message string.
                confirmDialog.show(resultTask.exportTask.activity, String.format(resultTask.exportTask.activity.getString(2131820841), resultTask.path), new ShareConfirmListener(ShareDialogTask.this), new ShareCancelListener(ShareDialogTask.this));
            }
            return;
        }
        // share is true only for the "share now" menu entry.
        if (showResultTask.saveTask.share) {
            ShareUtil.shareImages(showResultTask.saveTask.activity, Arrays.asList(showResultTask.filePath));
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            // The resource string is a format that receives the saved file path.
            confirmDialog.show(showResultTask.saveTask.activity, String.format(showResultTask.saveTask.activity.getString(R.string.ajd_record_tip), showResultTask.filePath)
                    , new ShareConfirmListener(this)
                    , new ShareCancelListener(this));
        }
    }
}
