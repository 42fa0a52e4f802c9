// Stand-in for RangeSeekBar (com.jaygoo.widget): a small replacement written from this app's calls, not the maker's code.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal range bar with a left and an optional right thumb over [min, max] (0..100 unless
 * the layout gives {@code android:min}/{@code android:max} or {@link #setRange} is called). In the
 * default single mode only the left thumb is shown and dragged; its value is read through
 * {@code getLeftSeekBar().getProgress()}. A text set by {@link #setIndicatorText} is drawn above
 * the thumb being shown.
 */
public class RangeSeekBar extends View {

    /** Single-thumb mode (the default) and two-thumb mode. */
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    /** One thumb of the bar and its current value. */
    public static class Thumb {
        private float progress;
        private final boolean left;

        Thumb(boolean left) {
            this.left = left;
        }

        public float getProgress() {
            return progress;
        }

        public boolean isLeft() {
            return left;
        }
    }

    private final Thumb leftThumb = new Thumb(true);
    private final Thumb rightThumb = new Thumb(false);
    private float minValue = 0;
    private float maxValue = 100;
    /**
     * Single mode is the default here, while the library's default mode is range, showing two
     * thumbs.
     */
    private int seekBarMode = SEEKBAR_MODE_SINGLE;
    private String indicatorText;
    private OnRangeChangedListener listener;
    private Thumb dragging;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // Reads any attribute whose plain name is min or max, whatever its namespace, such as
        // android:min. The library reads its own rsb_min and rsb_max attributes instead.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("min".equals(name)) {
                    minValue = parseFloat(attrs.getAttributeValue(i), minValue);
                } else if ("max".equals(name)) {
                    maxValue = parseFloat(attrs.getAttributeValue(i), maxValue);
                }
            }
        }
        if (maxValue <= minValue) {
            maxValue = minValue + 1;
        }
        leftThumb.progress = minValue;
        rightThumb.progress = maxValue;
        trackPaint.setColor(0xFFD7D7D7);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(resolveAccent(context));
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, 0x40000000);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private static float parseFloat(String text, float fallback) {
        try {
            return Float.parseFloat(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int resolveAccent(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF4A90E2;
    }

    public Thumb getLeftSeekBar() {
        return leftThumb;
    }

    public Thumb getRightSeekBar() {
        return rightThumb;
    }

    public float getMinProgress() {
        return minValue;
    }

    public float getMaxProgress() {
        return maxValue;
    }

    /** Sets the value range; the thumbs are clamped into it. */
    public void setRange(float min, float max) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        minValue = min;
        maxValue = max;
        setProgress(leftThumb.progress, rightThumb.progress);
    }

    public void setSeekBarMode(int mode) {
        seekBarMode = mode;
        invalidate();
    }

    /** Moves the left thumb (the only one in single mode) to {@code value}. */
    public void setProgress(float value) {
        setProgress(value, seekBarMode == SEEKBAR_MODE_RANGE ? rightThumb.progress : maxValue);
    }

    /** Moves both thumbs; the values are clamped to the range and kept in order. */
    public void setProgress(float leftValue, float rightValue) {
        float left = clamp(Math.min(leftValue, rightValue));
        float right = clamp(Math.max(leftValue, rightValue));
        leftThumb.progress = left;
        rightThumb.progress = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /** Text drawn above the thumb, e.g. the current value with its unit. */
    public void setIndicatorText(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float trackY() {
        float top = getPaddingTop() + textPaint.getTextSize() + 6 * density;
        return top + thumbRadius();
    }

    private float xOf(float value) {
        return trackLeft() + (value - minValue) / (maxValue - minValue) * (trackRight() - trackLeft());
    }

    private float valueAt(float x) {
        float width = Math.max(1, trackRight() - trackLeft());
        return clamp(minValue + (x - trackLeft()) / width * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (getPaddingTop() + getPaddingBottom() + textPaint.getTextSize()
                + 6 * density + 2 * thumbRadius() + 4 * density);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (200 * density);
        }
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = trackY();
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        boolean range = seekBarMode == SEEKBAR_MODE_RANGE;
        float startX = range ? xOf(leftThumb.progress) : trackLeft();
        float endX = xOf(range ? rightThumb.progress : leftThumb.progress);
        canvas.drawLine(startX, y, endX, y, progressPaint);
        drawThumb(canvas, xOf(leftThumb.progress), y);
        if (range) {
            drawThumb(canvas, xOf(rightThumb.progress), y);
        }
        if (indicatorText != null) {
            Thumb shown = range && dragging == rightThumb ? rightThumb : leftThumb;
            float x = Math.max(trackLeft(), Math.min(trackRight(), xOf(shown.progress)));
            canvas.drawText(indicatorText, x, getPaddingTop() - textPaint.ascent(), textPaint);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, thumbRadius(), thumbPaint);
        canvas.drawCircle(x, y, thumbRadius() / 3, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (seekBarMode == SEEKBAR_MODE_RANGE
                        && Math.abs(x - xOf(rightThumb.progress)) < Math.abs(x - xOf(leftThumb.progress))) {
                    dragging = rightThumb;
                } else {
                    dragging = leftThumb;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging.left);
                }
                moveDragged(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    moveDragged(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    Thumb released = dragging;
                    dragging = null;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, released.left);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveDragged(float x) {
        float value = valueAt(x);
        if (dragging == leftThumb) {
            leftThumb.progress = seekBarMode == SEEKBAR_MODE_RANGE ? Math.min(value, rightThumb.progress) : value;
        } else {
            rightThumb.progress = Math.max(value, leftThumb.progress);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftThumb.progress, rightThumb.progress, true);
        }
    }
}
