/*
 * Extends ViewPager with a flag that turns swiping off by making both touch handlers decline
 * events. It treats an IllegalArgumentException thrown while intercepting as not intercepting.
 */
package top.tordedor.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁用翻页的ViewPager，拦截触摸时忽略抛出的IllegalArgumentException。
 */
public class HackyViewPager extends ViewPager {

    /**
     * Read on every touch event, so a change made through setPagingEnabled takes effect from the
     * next event.
     */
    private boolean isPagingEnabled = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // Returning false leaves the event to the child views.
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }
}
