/*
 * Dialog button handler that does nothing except return false; SaveDone gives it to the confirm
 * dialog as the second button.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

class NoOpListener implements OnDialogButtonListener {
    final SaveDone saveDone;

    NoOpListener(SaveDone saveDone) {
        this.saveDone = saveDone;
    }

    @Override
    public boolean onClick(BaseDialog dialog, View v) {
        return false;
    }
}
