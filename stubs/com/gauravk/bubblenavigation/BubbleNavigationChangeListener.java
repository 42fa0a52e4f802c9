// Stand-in for BubbleNavigation (com.gauravk.bubblenavigation): a small replacement written from this app's calls, not the maker's code.
package com.gauravk.bubblenavigation;

import android.view.View;

/**
 * Told when the user taps a tab of a {@link BubbleNavigationConstraintView}.
 */
public interface BubbleNavigationChangeListener {

    /**
     * @param view     the tapped tab
     * @param position its index among the bar's visible-or-hidden tab children
     */
    void onNavigationChanged(View view, int position);
}
