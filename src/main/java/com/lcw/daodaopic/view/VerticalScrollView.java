/*
 * A ScrollView that stops claiming a touch gesture once the finger has moved more sideways than up
 * or down from where it went down. Such a drag is left to the child views.
 */
package com.lcw.daodaopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Down position of the current gesture; each move is measured from here, not from the previous
     * move.
     */
    private float lastDownX = 0;
    private float lastDownY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastDownX = currentX;
                lastDownY = currentY;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(currentX - lastDownX);
                float dy = Math.abs(currentY - lastDownY);

                // dx = 30 and dy = 10 returns false, so the child keeps the events. Equal movement
                // counts as vertical and falls through to the ScrollView's own logic.
                if (dx > dy) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
