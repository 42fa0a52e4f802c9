/*
 * First button of SaveDone's confirm dialog: opens RecordActivity from the activity held by the
 * SaveTask, then returns false.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

class OpenRecordListener implements OnDialogButtonListener {
    final SaveDone saveDone;

    OpenRecordListener(SaveDone saveDone) {
        this.saveDone = saveDone;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View v) {
        RecordActivity.startRecord(saveDone.saveTask.activity);
        return false;
    }
}
