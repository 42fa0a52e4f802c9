package com.lcw.daodaopic.dialog;

import android.app.Activity;

import listener.OnCutRatioListener;

/**
 * Asks for the width:height ratio of a crop: a list of common ratios and a custom entry. The
 * listener gets the ratio, or cancel when the dialog is left without one.
 */
public class CutRatioDialog {

    private final Activity activity;
    private final OnCutRatioListener listener;

    public CutRatioDialog(Activity activity, OnCutRatioListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // Forwards width and height as given, and cancel. The listener must not be null, or either
        // callback throws.
        RatioInput.showPresets(activity, new RatioInput.Listener() {
            @Override
            public void onRatio(int width, int height) {
                listener.onRatioSelected(width, height);
            }

            @Override
            public void onCancel() {
                listener.cancel();
            }
        });
    }
}
