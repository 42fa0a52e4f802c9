/*
 * Cancel handler for the post-save confirm dialog; it does nothing on click and always returns
 * false.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

class ShareCancelListener implements OnDialogButtonListener {

    final ShareDialogTask dialogTask;

    ShareCancelListener(ShareDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View v) {
        return false;
    }
}
