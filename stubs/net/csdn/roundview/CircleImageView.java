// Stand-in for net.csdn.roundview: a small replacement written from this app's calls, not the maker's code.
package net.csdn.roundview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is clipped to the largest circle that fits it, with an optional
 * border ({@link #setStrokeWidth}, in dp) around the circle.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float cornerRadius(float width, float height) {
        return Math.min(width, height) / 2;
    }
}
