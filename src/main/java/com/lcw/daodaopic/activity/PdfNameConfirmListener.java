/*
 * Checks the name typed into the PDF name dialog and starts the conversion. An empty name, or one
 * matching an existing .pdf in the PDF dir, shows a toast and returns true. Otherwise it opens the
 * waiting dialog and stores it on the activity for the later runnables. It then runs Image2PdfTask
 * on the calculator pool with the chosen type and returns false.
 */
package com.lcw.daodaopic.activity;

import android.text.TextUtils;
import android.view.View;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.WaitingDialog;

import java.io.File;

import helper.StoragePaths;

import task.Image2PdfTask;

import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;

class PdfNameConfirmListener implements OnInputConfirmListener {
    final Image2PdfActivity activity;
    final int type;
    final boolean share;

    PdfNameConfirmListener(Image2PdfActivity activity, int type, boolean share) {
        this.activity = activity;
        this.type = type;
        this.share = share;
    }

    @Override
    public boolean onInputConfirm(BaseDialog dialog, View t, String result) {
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showInfo(MApplication.getInstance(), activity.getString(R.string.file_name_hint));
            return true;
        }
        File file = new File(StoragePaths.getPdfDir() + "/" + result + ".pdf");
        if (file.exists()) {
            ToastUtil.showInfo(MApplication.getInstance(), activity.getString(R.string.file_exist));
            return true;
        }
        // The message starts at 1 out of mediaList.size(), e.g. 1 of 5 for five images;
        // ProgressRunnable rewrites it as pages finish.
        activity.loadingDialog = WaitingDialog.show(activity, String.format(activity.getString(R.string.image_2_pdf_tips), 1, activity.mediaList.size()));
        ThreadManager.getCalculator().execute(new Image2PdfTask(activity, activity.mediaList, type, file.getAbsolutePath(), new PdfConvertCallback(this)));
        return false;
    }
}
