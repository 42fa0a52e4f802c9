/*
 * Runs on the UI thread after an export. It dismisses the loading dialog; on success it passes the
 * path to MediaFileUtil.scanFiles and continues to ShareDialogTask, and otherwise it shows a
 * toast.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.MApplication;

import dialog.LoadingDialog;

import util.MediaFileUtil;
import util.ToastUtil;

class ShareResultTask implements Runnable {

    final ExportMosaicTask exportTask;
    /**
     * Holds the save result, not the user's share choice.
     */
    final boolean share;
    final String path;

    ShareResultTask(ExportMosaicTask exportTask, boolean share, String path) {
        this.exportTask = exportTask;
        this.share = share;
        this.path = path;
    }

    @Override
    public void run() {
        LoadingDialog.dismissLoading();
        if (share) {
            MediaFileUtil.scanFiles(exportTask.activity, new String[]{path}, null);
            exportTask.activity.runOnUiThread(new ShareDialogTask(this));

        } else {
            ToastUtil.show(MApplication.getInstance(), exportTask.activity.getString(2131821540));
        }
    }
}
