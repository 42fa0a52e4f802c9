/*
 * Lets the user pick a whole number between minDegrees and maxDegrees by dragging a scale past a
 * fixed centre mark. A float position, in values, follows the finger; currentDegrees is that
 * position rounded and clamped, and only its changes go to the listener. onDraw places every value
 * relative to position, so the scale moves smoothly, and on release position snaps back to
 * currentDegrees. setCurrentDegrees and setRange change the value without telling the listener.
 */
package com.lcw.daodaopic.view.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal ruler for picking a whole number in a range by dragging: a row of points scrolls
 * under a fixed centre mark, every tenth value is labelled, and the current value shows above the
 * centre.
 */
public class DegreeSeekBar extends View {

    /** Told when a drag starts, at each value it passes, and when it ends. */
    public interface ScrollingListener {
        /**
         * Called on touch down, before any onScroll.
         */
        void onScrollStart();

        /**
         * Called only when the rounded value changes, so a small drag within one value reports
         * nothing.
         */
        void onScroll(int currentDegrees);

        /**
         * Called on up or cancel, after position has snapped to the last reported value.
         */
        void onScrollEnd();
    }

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels between two neighbouring values. */
    private final float pointSpacing;
    /**
     * setRange reorders its arguments, so min never exceeds max.
     */
    private int minDegrees = -45;
    private int maxDegrees = 45;
    /**
     * Kept within the range, since every write goes through clamp.
     */
    private int currentDegrees;
    /** Scroll position in values, fractional while dragging. */
    private float position;
    /**
     * X of the previous touch event, so each move adds only its own distance.
     */
    private float lastX;
    private ScrollingListener scrollingListener;

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 8dp per value, so the default -45..45 range spans 90 gaps, 720dp.
        pointSpacing = 8 * density;
        pointPaint.setColor(Color.GRAY);
        pointPaint.setStrokeWidth(2 * density);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.WHITE);
        centerTextPaint.setTextSize(14 * density);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeWidth(2 * density);
    }

    public void setPointColor(int color) {
        pointPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Sets the value without telling the listener; it is kept within the range. */
    public void setCurrentDegrees(int degrees) {
        currentDegrees = clamp(degrees);
        // Position snaps to the value so the scale is drawn centred on it.
        position = currentDegrees;
        invalidate();
    }

    /** Sets the lowest and highest value; the current value is moved into it. */
    public void setRange(int min, int max) {
        minDegrees = Math.min(min, max);
        maxDegrees = Math.max(min, max);
        // Re-applied so the current value is clamped into the new range.
        setCurrentDegrees(currentDegrees);
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.scrollingListener = listener;
    }

    private int clamp(int value) {
        return Math.max(minDegrees, Math.min(maxDegrees, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 56dp unless the parent's spec caps it or fixes it; width takes the size the
        // parent offers.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float lineY = getHeight() * 0.65f;
        // Only values within half the width of the centre, plus one each side, are drawn: a 360 px
        // view with 16 px spacing gives half = 12, so at position 3.4 values -9 to 16 are drawn,
        // then clamped to the range.
        int half = (int) (centerX / pointSpacing) + 1;
        int first = Math.max(minDegrees, (int) Math.floor(position) - half);
        int last = Math.min(maxDegrees, (int) Math.ceil(position) + half);
        for (int value = first; value <= last; value++) {
            // Each value sits pointSpacing pixels per unit from the centre, so a fractional
            // position shifts the whole scale between whole values.
            float x = centerX + (value - position) * pointSpacing;
            // Multiples of 10, negative ones and 0 included, get a tick and a label; Java's %
            // gives 0 for -10 as well.
            if (value % 10 == 0) {
                canvas.drawLine(x, lineY - pointSpacing / 2, x, lineY + pointSpacing / 2, pointPaint);
                canvas.drawText(String.valueOf(value), x, getHeight() - textPaint.descent(), textPaint);
            } else {
                canvas.drawPoint(x, lineY, pointPaint);
            }
        }
        // The centre mark and current value stay put while the scale moves under them.
        canvas.drawLine(centerX, lineY - pointSpacing, centerX, lineY + pointSpacing, indicatorPaint);
        canvas.drawText(String.valueOf(currentDegrees), centerX, lineY - pointSpacing - centerTextPaint.descent() - 2, centerTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves the ruler left, which brings higher values to the centre.
                position -= (event.getX() - lastX) / pointSpacing;
                // Clamped so the scale cannot scroll past either end.
                position = Math.max(minDegrees, Math.min(maxDegrees, position));
                lastX = event.getX();
                int value = clamp(Math.round(position));
                if (value != currentDegrees) {
                    currentDegrees = value;
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(currentDegrees);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the scale so the centre mark lines up with the reported whole value.
                position = currentDegrees;
                invalidate();
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }
}
