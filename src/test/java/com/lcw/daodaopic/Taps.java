package com.lcw.daodaopic;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Taps a person makes on what a screen or its dialog shows, found by the words on them. */
public final class Taps {

    private Taps() {
    }

    /** The view showing exactly this text (null when none). */
    public static View find(View root, CharSequence text) {
        // Only the whole text matches, compared as plain characters, so styled text matches by its
        // letters.
        if (root instanceof TextView && text.toString().equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        // Depth-first in child order: the first match wins and the root is checked before its
        // children.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    public static void click(View root, CharSequence text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        // Climbs to the nearest clickable ancestor; at the top of the tree the parent is no longer
        // a View, so the top view is clicked even if it is not clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppFlow.idle();
    }

    /** Whether the dialog shown last shows the text. */
    public static boolean dialogShows(CharSequence text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown last but has been dismissed counts as showing nothing.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Types the text into the first input field of the dialog shown last. */
    public static void typeInDialog(CharSequence text) {
        AppFlow.idle();
        // Throws NullPointerException when no dialog was shown or it has no EditText.
        View field = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class);
        ((TextView) field).setText(text);
    }

    /** The first view of the kind in a tree (null when none). */
    public static <T extends View> T first(View root, Class<T> kind) {
        if (kind.isInstance(root)) {
            return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text in the dialog shown last. */
    public static void inDialog(CharSequence text) {
        AppFlow.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a message naming the cause rather than a NullPointerException.
        if (dialog == null) {
            throw new AssertionError("no dialog shown");
        }
        click(dialog.getWindow().getDecorView(), text);
    }
}
