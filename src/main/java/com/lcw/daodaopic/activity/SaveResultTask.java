/*
 * Finishes a save on the UI thread. It closes the loading dialog; on success it registers the file
 * with the media scanner and runs HeaderDialogTask, and on failure it shows an error toast.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.LoadingDialog;

import util.MediaFileUtil;
import util.ToastUtil;

class SaveResultTask implements Runnable {

    final SaveHeaderTask saveHeaderTask;
    final boolean saved;
    final String path;

    SaveResultTask(SaveHeaderTask task, boolean saved, String path) {
        this.saveHeaderTask = task;
        this.saved = saved;
        this.path = path;
    }

    @Override
    public void run() {
        LoadingDialog.dismissLoading();
        if (saved) {
            MediaFileUtil.scanFiles(saveHeaderTask.activity, new String[]{path}, null);
            // This already runs on the UI thread, so runOnUiThread executes the task at once
            // rather than queueing it.
            saveHeaderTask.activity.runOnUiThread(new HeaderDialogTask(this));
        } else {
            ToastUtil.showError(MApplication.getInstance(), saveHeaderTask.activity.getString(R.string.image_save_failure));
        }
    }
}
