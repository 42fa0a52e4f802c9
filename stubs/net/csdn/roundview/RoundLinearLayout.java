// Stand-in for net.csdn.roundview: a small replacement written from this app's calls, not the maker's code.
package net.csdn.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with rounded corners: its background color and radius are kept by a
 * {@link RoundViewDelegate}, and its content is clipped to the rounded outline.
 */
public class RoundLinearLayout extends LinearLayout {

    private final RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this);
    }

    /** Sets the corner radius in dp. */
    public void setRadius(int radiusDp) {
        delegate.setRadius(radiusDp);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The super constructor may call this before the delegate exists.
        if (delegate == null) {
            super.setBackgroundColor(color);
        } else {
            delegate.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (delegate == null || !delegate.applyBackgroundResource(resId)) {
            super.setBackgroundResource(resId);
        }
    }
}
