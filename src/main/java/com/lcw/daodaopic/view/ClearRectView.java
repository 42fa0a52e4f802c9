/*
 * Lets the user draw one red rectangle by dragging and then move it by dragging from inside it,
 * with a cancel icon drawn at its top-right corner. selectionRect holds the geometry and
 * selectionPath a copy of it used for drawing and hit-testing. Both are rebuilt on each move
 * event, and invalidate triggers onDraw.
 */
package com.lcw.daodaopic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lcw.daodaopic.R;

public class ClearRectView extends View {
    private Path selectionPath;
    private RectF selectionRect;
    private Point downPoint;
    private Paint mPaint;
    private Bitmap mBitmap;

    public ClearRectView(Context context) {
        this(context,null);
    }

    public ClearRectView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClearRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        selectionPath = new Path();
        selectionRect = new RectF();
        downPoint = new Point();

        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);

        // The icon is decoded once here and reused on every draw.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.image_ic_cancel);
    }

    /**
     * dragging selects the move mode for the current gesture; selectionDrawn turns true after the
     * first drawn rectangle and is never reset.
     */
    boolean dragging;
    boolean selectionDrawn;
    int startX = 0;
    int startY = 0;
    int mLastX = 0;
    int lastY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // 记录按下时的坐标
                downPoint.x = x;
                downPoint.y = y;

                dragging = false;
                // A hit inside the current rectangle starts move mode. Before anything is drawn
                // the path is empty, so the test is false.
                if (isPointInPath(selectionPath, downPoint)) {
                    dragging = true;
                } else if (!selectionDrawn) {
                    startX = x;
                    startY = y;
                    dragging = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    selectionPath.reset();
                    // The rectangle is recentred on the finger, keeping its size: a 200x100
                    // rectangle with the finger at (500, 400) gets its top-left corner at (400,
                    // 350).
                    selectionRect.offsetTo(event.getX() - selectionRect.width() / 2, event.getY() - selectionRect.height() / 2);
                    selectionPath.addRect(selectionRect, Path.Direction.CCW);
                } else {
                    selectionPath.reset();
                    mLastX = (int) event.getX();
                    lastY = (int) event.getY();
                    // The corners are stored unsorted, so dragging up or left gives left > right
                    // or top > bottom, and width() and height() become negative.
                    selectionRect.left = startX;
                    selectionRect.top = startY;
                    selectionRect.right = mLastX;
                    selectionRect.bottom = lastY;
                    selectionPath.addRect(selectionRect, Path.Direction.CCW);
                    selectionDrawn = true;
                }
                invalidate();
                break;
        }
        // Returning true for every event keeps the view receiving the full gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(selectionPath, mPaint);

        if (selectionDrawn) {
            // The icon's top-left corner is placed at the rectangle's right and top edges, so it
            // sits just outside the top-right corner.
            canvas.drawBitmap(mBitmap, selectionRect.right , selectionRect.top, mPaint);
        }
    }

    private boolean isPointInPath(Path path, Point point) {
        RectF bounds = new RectF();
        // The path's bounds serve as the clip region; setPath needs a clip, and an empty path
        // gives an empty region, so contains returns false.
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region(
                (int) bounds.left,
                (int) bounds.top,
                (int) bounds.right,
                (int) bounds.bottom
        ));
        return region.contains(point.x, point.y);
    }
}
