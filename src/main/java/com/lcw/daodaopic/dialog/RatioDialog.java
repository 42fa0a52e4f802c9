package com.lcw.daodaopic.dialog;

import android.app.Activity;

import listener.RatioChangeListener;

/**
 * Asks for a width:height ratio, in one of two forms.
 * <p>
 * Made with a box size (ImageBorderActivity), it offers common ratios and a custom entry, and
 * tells the {@link RatioCallback} the ratio with the largest size of that ratio that fits the box
 * the dialog was made with (e.g. 3:4 in a 1080 x 1080 box is 810 x 1080); leaving it changes
 * nothing. Made with a {@link RatioChangeListener} (the template jigsaw's custom ratio), it asks
 * for the two numbers only, and the listener gets them, or cancel when the dialog is left without
 * them.
 */
public class RatioDialog {

    /** Told the chosen ratio and the size of that ratio that fits the box. */
    public interface RatioCallback {
        void onRatioChanged(int ratioWidth, int ratioHeight, int width, int height);
    }

    private final Activity activity;
    private final int boxWidth;
    private final int boxHeight;
    private final RatioCallback callback;
    private final RatioChangeListener listener;

    public RatioDialog(Activity activity, int boxWidth, int boxHeight, RatioCallback callback) {
        this.activity = activity;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.callback = callback;
        this.listener = null;
    }

    public RatioDialog(Activity activity, RatioChangeListener listener) {
        this.activity = activity;
        this.boxWidth = 0;
        this.boxHeight = 0;
        this.callback = null;
        this.listener = listener;
    }

    public void show() {
        // The constructor sets exactly one of listener and callback. The return keeps the preset
        // path, which calls callback, from running in the listener form.
        if (listener != null) {
            RatioInput.showCustom(activity, new RatioInput.Listener() {
                @Override
                public void onRatio(int width, int height) {
                    listener.onRatioSelected(width, height);
                }

                @Override
                public void onCancel() {
                    listener.cancel();
                }
            });
            return;
        }
        RatioInput.showPresets(activity, new RatioInput.Listener() {
            @Override
            public void onRatio(int ratioWidth, int ratioHeight) {
                // The largest scale at which the ratio still fits both sides. For 16:9 in a 1080 x
                // 1920 box this is min(67.5, 213.3) = 67.5, which gives 1080 x 608 (607.5 rounded
                // up).
                float fit = Math.min((float) boxWidth / ratioWidth, (float) boxHeight / ratioHeight);
                // Each side is kept at least 1 pixel, even for a zero box or a very thin ratio in
                // a small box. A zero box gives 1 x 1.
                int width = Math.max(1, Math.round(ratioWidth * fit));
                int height = Math.max(1, Math.round(ratioHeight * fit));
                callback.onRatioChanged(ratioWidth, ratioHeight, width, height);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
