package com.lcw.daodaopic.view.camerawatermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

/**
 * Single-choice list of weather conditions for the camera watermark.
 */
public class WeatherPicker {

    /** Told the condition the user picks. */
    public interface OnWeatherSelectedListener {
        void onSelected(String weather);
    }

    /**
     * The order here is the order shown in the list. The index a tap reports is looked up in this
     * same array.
     */
    private static final String[] CONDITIONS = {
            "晴", "多云", "阴", "小雨", "中雨", "大雨", "雷阵雨", "小雪", "大雪", "雾", "霾"};

    private WeatherPicker() {
    }

    public static String getDefaultCondition() {
        // The first entry of the list.
        return CONDITIONS[0];
    }

    /** Shows the list with current checked; a tap reports the condition and closes it. */
    public static void show(Activity activity, String current, final OnWeatherSelectedListener listener) {
        // A current value that is not in the list, null included, gives -1, so no item starts
        // checked.
        int checked = Arrays.asList(CONDITIONS).indexOf(current);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(CONDITIONS, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on every tap, even when no listener is set.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSelected(CONDITIONS[which]);
                        }
                    }
                })
                .show();
    }
}
