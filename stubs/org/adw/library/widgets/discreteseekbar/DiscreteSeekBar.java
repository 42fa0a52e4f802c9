// Stand-in for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar): a small replacement written from this app's calls, not the maker's code.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar of whole-number steps, built on {@link SeekBar} (so android:min, android:max and
 * android:progress work in layouts). Progress changes, including ones made by code, go to an
 * {@link OnProgressChangeListener}; while the thumb is dragged the current value, or the text
 * given to {@link #setIndicatorFormatter}, is drawn above the thumb.
 */
public class DiscreteSeekBar extends SeekBar {

    /** Told about progress changes and about the start and end of a drag. */
    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private OnProgressChangeListener listener;
    private String indicatorText;
    private boolean tracking;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        indicatorPaint.setColor(0xFF333333);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                invalidate();
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the text shown in the indicator while dragging; a text holding a format such as
     * "%d" gets the current value, any other text is shown as it is. Null shows the plain value.
     */
    public void setIndicatorFormatter(String formatter) {
        indicatorText = formatter;
        invalidate();
    }

    private String indicatorLabel() {
        int value = getProgress();
        if (indicatorText == null) {
            return String.valueOf(value);
        }
        if (indicatorText.contains("%")) {
            try {
                return String.format(indicatorText, value);
            } catch (RuntimeException e) {
                return indicatorText;
            }
        }
        return indicatorText;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tracking && getThumb() != null) {
            float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().exactCenterX();
            float y = Math.max(-indicatorPaint.ascent(), getThumb().getBounds().top + getPaddingTop());
            // The label is drawn inside the bar's own bounds, so a short bar clips it; the library
            // shows the value in a popup bubble above the bar.
            canvas.drawText(indicatorLabel(), x, y, indicatorPaint);
        }
    }
}
