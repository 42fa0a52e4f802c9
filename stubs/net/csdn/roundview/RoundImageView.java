// Stand-in for net.csdn.roundview: a small replacement written from this app's calls, not the maker's code.
package net.csdn.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rounded rectangle (radius set in dp by
 * {@link #setRadius}), with an optional border drawn over the edge.
 */
public class RoundImageView extends ImageView {

    private final float density;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radiusPx;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStrokeWidth(0);
    }

    /** Sets the corner radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = Math.max(0, radiusDp * density);
        invalidate();
    }

    /** Sets the border width in dp; 0 removes the border. */
    public void setStrokeWidth(float widthDp) {
        strokePaint.setStrokeWidth(Math.max(0, widthDp * density));
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** The corner radius in pixels used for the current size; circles override it. */
    protected float cornerRadius(float width, float height) {
        return Math.min(radiusPx, Math.min(width, height) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = cornerRadius(bounds.width(), bounds.height());
        if (radius <= 0) {
            super.onDraw(canvas);
        } else {
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        float stroke = strokePaint.getStrokeWidth();
        if (stroke > 0) {
            bounds.inset(stroke / 2, stroke / 2);
            float r = Math.max(0, radius - stroke / 2);
            canvas.drawRoundRect(bounds, r, r, strokePaint);
        }
    }
}
