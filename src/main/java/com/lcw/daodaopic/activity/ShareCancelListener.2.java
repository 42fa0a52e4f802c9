package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

/**
 * Cancel button of the post-save prompt: it does nothing beyond the button's own handling.
 */
class ShareCancelListener implements OnDialogButtonListener {

    final ShareDialogTask dialogTask;

    ShareCancelListener(ShareDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public boolean onClick(BaseDialog baseDialog, View view) {
        // Returns false and opens nothing.
        return false;
    }

}
