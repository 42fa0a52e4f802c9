// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a small replacement written from this app's calls, not the maker's code.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

/**
 * An entrance animation that a {@link com.chad.library.adapter.base.BaseQuickAdapter} plays on a
 * row when the row is attached to the list.
 */
public interface BaseAnimation {

    /**
     * Returns the animators to run on the given row view; the adapter sets their duration.
     */
    Animator[] getAnimators(View view);
}
