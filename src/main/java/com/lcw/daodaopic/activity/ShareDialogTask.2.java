package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.R;

import java.util.Arrays;

import helper.ConfirmDialog;

import util.ShareUtil;

/**
 * Follows a successful save: it either shares the file or shows its path with a prompt.
 */
class ShareDialogTask implements Runnable {

    final ShowResultTask resultTask;

    ShareDialogTask(ShowResultTask resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void run() {
        // share is true only for the "share now" menu entry.
        if (resultTask.saveTask.share) {
            ShareUtil.shareImages(resultTask.saveTask.activity, Arrays.asList(resultTask.filePath));
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            // The resource string is a format that receives the saved file path.
            confirmDialog.show(resultTask.saveTask.activity, String.format(resultTask.saveTask.activity.getString(R.string.ajd_record_tip), resultTask.filePath)
                    , new ShareConfirmListener(this)
                    , new ShareCancelListener(this));
        }
    }
}
