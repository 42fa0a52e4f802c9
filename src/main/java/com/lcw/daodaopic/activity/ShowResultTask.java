/*
 * Runs on the UI thread after a save attempt to close the loading dialog and report the outcome. A
 * successful save is followed by a ShareDialogTask.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.LoadingDialog;

import util.MediaFileUtil;
import util.ToastUtil;

class ShowResultTask implements Runnable {

    final SaveImageTask saveTask;

    final boolean saved;

    final String filePath;

    ShowResultTask(SaveImageTask saveTask, boolean saved, String filePath) {
        this.saveTask = saveTask;
        this.saved = saved;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        LoadingDialog.dismissLoading();
        if (saved) {
            // Scans the new file so the media store can list it before the follow-up
            // ShareDialogTask is queued.
            MediaFileUtil.scanFiles(saveTask.activity, new String[]{filePath}, null);
            saveTask.activity.runOnUiThread(new ShareDialogTask(this));
        } else {
            // A failed write only shows a warning toast, and no share step follows.
            ToastUtil.showWarning(MApplication.getInstance(), saveTask.activity.getString(R.string.save_failed));
        }
    }
}
