/*
 * Runs on the UI thread after a successful save. With share set it shares the saved PNG as a
 * one-item list; otherwise it shows a confirm dialog whose confirm button opens the record screen.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.R;

import java.util.Arrays;

import helper.ConfirmDialog;

import util.ShareUtil;

class HeaderDialogTask implements Runnable {
    final SaveResultTask saveResultTask;

    HeaderDialogTask(SaveResultTask task) {
        this.saveResultTask = task;
    }

    @Override
    public void run() {
        if (saveResultTask.saveHeaderTask.share) {
            ShareUtil.shareImages(saveResultTask.saveHeaderTask.activity, Arrays.asList(saveResultTask.path));
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog();
            // The record_tips string is formatted with the saved file path as its argument.
            confirmDialog.show(saveResultTask.saveHeaderTask.activity, String.format(saveResultTask.saveHeaderTask.activity.getString(R.string.record_tips), saveResultTask.path), new ConfirmClickListener(this), new CancelClickListener(this));
        }
    }
}
