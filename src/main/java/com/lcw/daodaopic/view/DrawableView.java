package com.lcw.daodaopic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that reports where a finger is dragged over it, in view pixels, so a caller can
 * select the areas it passes over.
 */
public class DrawableView extends AppCompatImageView {

    /** Told each point of a drag. */
    public interface TouchMoveListener {
        void onTouchMove(float x, float y);
    }

    private TouchMoveListener touchMoveListener;

    public DrawableView(Context context) {
        this(context, null);
    }

    public DrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        this.touchMoveListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMoveListener != null) {
                    touchMoveListener.onTouchMove(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
