/*
 * Runs on the UI thread once the PDF is written. It dismisses the activity's waiting dialog. If
 * sharing was chosen, it shares the single file. Otherwise it shows the result dialog with the
 * path and formatted size, wired to OpenRecordClickListener and CancelClickListener, and posts a
 * ShowToastEvent on the default EventBus.
 */
package com.lcw.daodaopic.activity;

import com.lcw.daodaopic.R;

import java.io.File;
import java.util.Arrays;

import util.FileUtil;
import util.ShareUtil;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.event.ShowToastEvent;

class SaveSuccessRunnable implements Runnable {
    final PdfConvertCallback callback;
    final String path;

    SaveSuccessRunnable(PdfConvertCallback callback, String pdfPath) {
        this.callback = callback;
        this.path = pdfPath;
    }

    @Override
    public void run() {
        callback.confirmListener.activity.loadingDialog.dismiss();
        if (callback.confirmListener.share) {
            ShareUtil.shareFiles(callback.confirmListener.activity, Arrays.asList(path));
        } else {
            callback.confirmListener.activity.resultDialogHelper.show(callback.confirmListener.activity,
                    String.format(callback.confirmListener.activity.getString(R.string.share_file_success),
                            path, FileUtil.formatFileSize(new File(path).length())),
                    new OpenRecordClickListener(this), new CancelClickListener(this));
            //主动触发toast
            EventBus.getDefault().post(new ShowToastEvent(callback.confirmListener.activity.getString(R.string.open_folder_tips)));
        }
    }
}
