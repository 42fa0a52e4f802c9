/*
 * Asks the user for a width:height ratio through Android alert dialogs and reports the result to a
 * Listener. showPresets lists the preset ratios. Tapping one reports it at once, and the last
 * entry hands the same listener on to showCustom. Each dialog keeps a one-element boolean flag
 * that is set before the dialog closes, so its dismiss listener calls onCancel only when no ratio
 * was chosen. The custom dialog's confirm button checks both fields with parsePart and stays open
 * after a warning toast until both are valid.
 */
package com.lcw.daodaopic.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import util.ToastUtil;

/**
 * The two ways the ratio dialogs ask for a width:height ratio: a list of common ratios with a
 * "custom" entry at its end, and the custom entry's two number fields (1 to MAX_PART each).
 */
final class RatioInput {

    /** Told the chosen ratio, or that the dialog was left without one. */
    interface Listener {
        void onRatio(int width, int height);

        void onCancel();
    }

    /** The common ratios, width then height. */
    static final int[][] PRESETS = {{1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}, {2, 3}, {3, 2}, {1, 2}, {2, 1}};

    private static final int MAX_PART = 100;

    private RatioInput() {
    }

    /** Shows the common ratios; the last entry opens the custom fields. */
    static void showPresets(final Activity activity, final Listener listener) {
        CharSequence[] items = new CharSequence[PRESETS.length + 1];
        for (int i = 0; i < PRESETS.length; i++) {
            items[i] = PRESETS[i][0] + ":" + PRESETS[i][1];
        }
        items[PRESETS.length] = activity.getString(R.string.custom);
        // A one-element array lets the click listener flip a flag that the dismiss listener later
        // reads.
        final boolean[] answered = {false};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Choosing "custom" also counts as an answer, so closing the list does not
                        // report a cancel. From then on the custom dialog reports the cancel
                        // itself.
                        answered[0] = true;
                        // With 9 presets, indexes 0 to 8 are ratios and index 9 is the custom
                        // entry.
                        if (which < PRESETS.length) {
                            listener.onRatio(PRESETS[which][0], PRESETS[which][1]);
                        } else {
                            showCustom(activity, listener);
                        }
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!answered[0]) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
    }

    /** Shows the two number fields; confirm checks them and keeps the dialog open when wrong. */
    static void showCustom(final Activity activity, final Listener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // 20 dp in pixels; at a density of 3 this gives 60 px of side padding and 30 px at the
        // top.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics()));
        layout.setPadding(padding, padding / 2, padding, 0);
        final EditText widthInput = numberField(activity);
        final EditText heightInput = numberField(activity);
        TextView colon = new TextView(activity);
        colon.setText(":");
        colon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        colon.setPadding(padding / 2, 0, padding / 2, 0);
        // A zero width with weight 1 on both fields makes them share the space left by the colon
        // equally.
        layout.addView(widthInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(colon);
        layout.addView(heightInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final boolean[] answered = {false};
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.custom)
                .setView(layout)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!answered[0]) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
        // The buttons exist only once the dialog is shown. Replacing the click listener here skips
        // the dialog's own dismiss-on-click, which is what keeps it open on bad input.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            int width = parsePart(widthInput.getText().toString());
            int height = parsePart(heightInput.getText().toString());
            if (width <= 0 || height <= 0) {
                ToastUtil.showWarning(MApplication.getInstance(), activity.getString(R.string.invalid_parameter));
                return;
            }
            // The flag is set before dismiss so the dismiss listener does not also report a
            // cancel.
            answered[0] = true;
            dialog.dismiss();
            listener.onRatio(width, height);
        });
    }

    private static EditText numberField(Activity activity) {
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The fields take at most three unsigned digits, so 999 can be typed. parsePart still
        // rejects anything above 100, for example "150".
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        field.setGravity(Gravity.CENTER);
        field.setSingleLine(true);
        return field;
    }

    /** @return the number, or 0 when it is empty or outside 1 to MAX_PART */
    private static int parsePart(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            int value = Integer.parseInt(text.trim());
            // Values outside 1 to MAX_PART, for example "0" or "101", become 0, the value the
            // confirm check treats as invalid.
            return value >= 1 && value <= MAX_PART ? value : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
