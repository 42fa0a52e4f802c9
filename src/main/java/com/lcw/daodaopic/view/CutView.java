package com.lcw.daodaopic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop frame laid over an image preview. setMargin gives the image's area inside the view; the
 * frame can be moved inside that area and resized from its corners and edges. getCutArr gives the
 * frame relative to the area's top-left corner, and getRectWidth/getRectHeight the area's size, so
 * callers can scale the frame to the image's own pixels.
 */
public class CutView extends View {

    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private float marginLeft, marginTop, marginRight, marginBottom;
    private final RectF area = new RectF();
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchSlop;
    private float minSize;
    private int dragging = NONE;
    private float lastX, lastY;
    private boolean frameSet;

    public CutView(Context context) {
        this(context, null);
    }

    public CutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 40 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
    }

    /**
     * Sets the space between the view's edges and the image's area, and puts the frame back in
     * the middle of that area.
     */
    public void setMargin(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        frameSet = false;
        updateArea();
        invalidate();
    }

    /** The frame as left, top, right, bottom, measured from the area's top-left corner. */
    public float[] getCutArr() {
        updateArea();
        return new float[]{frame.left - area.left, frame.top - area.top, frame.right - area.left, frame.bottom - area.top};
    }

    /** Width of the image's area. */
    public int getRectWidth() {
        updateArea();
        return (int) area.width();
    }

    /** Height of the image's area. */
    public int getRectHeight() {
        updateArea();
        return (int) area.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameSet = false;
        updateArea();
    }

    private void updateArea() {
        area.set(marginLeft, marginTop, getWidth() - marginRight, getHeight() - marginBottom);
        if (area.width() < 0 || area.height() < 0) {
            area.set(0, 0, 0, 0);
        }
        if (!frameSet && area.width() > 0 && area.height() > 0) {
            // The frame starts over the middle half of the area.
            frame.set(area.left + area.width() / 4, area.top + area.height() / 4,
                    area.right - area.width() / 4, area.bottom - area.height() / 4);
            frameSet = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateArea();
        if (!frameSet) {
            return;
        }
        // Shade the area around the frame.
        canvas.drawRect(area.left, area.top, area.right, frame.top, shadePaint);
        canvas.drawRect(area.left, frame.bottom, area.right, area.bottom, shadePaint);
        canvas.drawRect(area.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, area.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
        float len = Math.min(touchSlop, Math.min(frame.width(), frame.height()) / 3);
        float[] corners = {
                frame.left, frame.top, 1, 1,
                frame.right, frame.top, -1, 1,
                frame.left, frame.bottom, 1, -1,
                frame.right, frame.bottom, -1, -1};
        for (int i = 0; i < corners.length; i += 4) {
            float x = corners[i], y = corners[i + 1];
            canvas.drawLine(x, y, x + corners[i + 2] * len, y, cornerPaint);
            canvas.drawLine(x, y, x, y + corners[i + 3] * len, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!frameSet) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragging != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    return false;
                }
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (dragging == MOVE) {
                    dx = Math.max(area.left - frame.left, Math.min(area.right - frame.right, dx));
                    dy = Math.max(area.top - frame.top, Math.min(area.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else {
                    if ((dragging & LEFT) != 0) {
                        frame.left = Math.max(area.left, Math.min(frame.right - minSize, frame.left + dx));
                    }
                    if ((dragging & RIGHT) != 0) {
                        frame.right = Math.min(area.right, Math.max(frame.left + minSize, frame.right + dx));
                    }
                    if ((dragging & TOP) != 0) {
                        frame.top = Math.max(area.top, Math.min(frame.bottom - minSize, frame.top + dy));
                    }
                    if ((dragging & BOTTOM) != 0) {
                        frame.bottom = Math.min(area.bottom, Math.max(frame.top + minSize, frame.bottom + dy));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
            default:
                return true;
        }
    }

    /** Which edges a touch grabs: near an edge resizes it, inside the frame moves it. */
    private int hitTest(float x, float y) {
        boolean inX = x > frame.left - touchSlop && x < frame.right + touchSlop;
        boolean inY = y > frame.top - touchSlop && y < frame.bottom + touchSlop;
        if (!inX || !inY) {
            return NONE;
        }
        int edges = NONE;
        if (Math.abs(x - frame.left) < touchSlop) {
            edges |= LEFT;
        } else if (Math.abs(x - frame.right) < touchSlop) {
            edges |= RIGHT;
        }
        if (Math.abs(y - frame.top) < touchSlop) {
            edges |= TOP;
        } else if (Math.abs(y - frame.bottom) < touchSlop) {
            edges |= BOTTOM;
        }
        if (edges != NONE) {
            return edges;
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }
}
