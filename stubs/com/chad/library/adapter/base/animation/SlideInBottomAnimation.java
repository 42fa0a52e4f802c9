// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library): a small replacement written from this app's calls, not the maker's code.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides a row up into place from one row height below where it ends.
 */
public class SlideInBottomAnimation implements BaseAnimation {

    @Override
    public Animator[] getAnimators(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0f)
        };
    }
}
