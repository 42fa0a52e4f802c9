// Stand-in for net.csdn.roundview: a small replacement written from this app's calls, not the maker's code.
package net.csdn.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with rounded corners: its background color and radius are kept by a
 * {@link RoundViewDelegate}, and its content is clipped to the rounded outline.
 */
public class RoundTextView extends TextView {

    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
