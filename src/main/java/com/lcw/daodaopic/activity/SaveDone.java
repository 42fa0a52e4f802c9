/*
 * Runs on the UI thread after SaveTask has written the PNG: it scans the path into the media store
 * and dismisses the loading dialog, then shares the file, shows a confirm dialog that uses
 * OpenRecordListener and NoOpListener, or, when saving failed, posts a failure toast event through
 * EventBus.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.R;

import dialog.LoadingDialog;

import java.util.Arrays;

import helper.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

import util.MediaFileUtil;
import util.ShareUtil;

import top.tordedor.foundation.event.ShowToastEvent;

class SaveDone implements Runnable {
    final SaveTask saveTask;
    final boolean success;

    SaveDone(SaveTask saveTask, boolean success) {
        this.saveTask = saveTask;
        this.success = success;
    }

    @Override
    public void run() {
        // The scan and the dismissal run whether or not the save succeeded.
        MediaFileUtil.scanFiles(saveTask.activity, new String[]{saveTask.path}, null);
        LoadingDialog.dismissLoading();
        if (success) {
            if (saveTask.share) {
                ShareUtil.shareImages(saveTask.activity, Arrays.asList(saveTask.path));
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.show(saveTask.activity, String.format(saveTask.activity.getString(R.string.tips_save_file_suc), saveTask.path), new OpenRecordListener(this), new NoOpListener(this));
            }
        } else {
            EventBus.getDefault().post(new ShowToastEvent(saveTask.activity.getString(R.string.tips_save_file_failed)));
            LoadingDialog.dismissLoading();
        }
    }
}
