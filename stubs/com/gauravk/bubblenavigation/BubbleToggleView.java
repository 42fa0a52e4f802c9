// Stand-in for BubbleNavigation (com.gauravk.bubblenavigation): a small replacement written from this app's calls, not the maker's code.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One tab of a {@link BubbleNavigationConstraintView}: a horizontal container (its children are
 * the icon and title from the layout) that shows a rounded "bubble" behind them while active.
 */
public class BubbleToggleView extends LinearLayout {

    private boolean active;
    private final GradientDrawable bubble = new GradientDrawable();

    public BubbleToggleView(Context context) {
        this(context, null);
    }

    public BubbleToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attributes are ignored here; the library's view reads its bt_ attributes to build
        // its icon and title.
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER);
        setClickable(true);
        bubble.setColor(0x1F000000);
        bubble.setCornerRadius(100 * getResources().getDisplayMetrics().density);
    }

    /** Marks the tab active (bubble shown, children selected) or inactive. */
    public void setActive(boolean active) {
        this.active = active;
        setSelected(active);
        setBackground(active ? bubble : null);
    }

    public boolean isActive() {
        return active;
    }

    /** Changes the bubble's color shown while active. */
    public void setBubbleColor(int color) {
        bubble.setColor(color);
        invalidate();
    }
}
