// Stand-in for BubbleNavigation (com.gauravk.bubblenavigation): a small replacement written from this app's calls, not the maker's code.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bottom navigation bar: its {@link BubbleToggleView} children are laid out side by side with
 * equal weight; tapping one makes it the only active tab and tells the listener its position.
 */
public class BubbleNavigationConstraintView extends LinearLayout {

    private BubbleNavigationChangeListener listener;
    private int currentActiveIndex = -1;

    public BubbleNavigationConstraintView(Context context) {
        this(context, null);
    }

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub lays the tabs out as a horizontal LinearLayout with equal weights; the
        // library's class is a ConstraintLayout.
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        child.setOnClickListener(v -> {
            int position = indexOfChild(v);
            setCurrentActiveItem(position);
            if (listener != null) {
                listener.onNavigationChanged(v, position);
            }
        });
        if (currentActiveIndex < 0 && getChildCount() == 1) {
            setCurrentActiveItem(0);
        } else {
            updateActiveStates();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        child.setOnClickListener(null);
        if (currentActiveIndex >= getChildCount()) {
            currentActiveIndex = getChildCount() - 1;
        }
        updateActiveStates();
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.listener = listener;
    }

    /** Makes the tab at {@code position} the active one; out-of-range positions are ignored. */
    public void setCurrentActiveItem(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        currentActiveIndex = position;
        updateActiveStates();
    }

    public int getCurrentActiveItemPosition() {
        return currentActiveIndex;
    }

    private void updateActiveStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean active = i == currentActiveIndex;
            if (child instanceof BubbleToggleView) {
                ((BubbleToggleView) child).setActive(active);
            } else {
                child.setSelected(active);
            }
        }
    }
}
