// Stand-in for RangeSeekBar (com.jaygoo.widget): a small replacement written from this app's calls, not the maker's code.
package com.jaygoo.widget;

/**
 * Told about changes of a {@link RangeSeekBar}'s values and about the start and end of a drag.
 */
public interface OnRangeChangedListener {

    /** Called whenever a value changes, by a drag ({@code isFromUser}) or by code. */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /** Called when the user puts a finger on a thumb. */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /** Called when the user lifts the finger after a drag. */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
