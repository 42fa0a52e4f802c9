// Stand-in for net.csdn.roundview: a small replacement written from this app's calls, not the maker's code.
package net.csdn.roundview;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Shared state of the rounded views that paint their own background (text views and layouts):
 * corner radius and fill color, kept in one {@link GradientDrawable} set as the view's
 * background. The view's outline is a rounded rectangle with the same radius and clips its
 * content, so other backgrounds and children are rounded too.
 */
public class RoundViewDelegate {

    private final View view;
    private final GradientDrawable background = new GradientDrawable();
    private final float density;
    private float radiusPx;

    public RoundViewDelegate(View view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        background.setColor(0);
        // A plain color from the layout's android:background becomes the rounded fill.
        Drawable initial = view.getBackground();
        if (initial instanceof ColorDrawable) {
            background.setColor(((ColorDrawable) initial).getColor());
            view.setBackground(background);
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radiusPx);
            }
        });
        view.setClipToOutline(true);
    }

    /** Sets the corner radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = Math.max(0, radiusDp * density);
        background.setCornerRadius(radiusPx);
        view.invalidateOutline();
        view.invalidate();
    }

    /** Fills the rounded background with {@code color}. */
    public void setBackgroundColor(int color) {
        background.setColor(color);
        view.setBackground(background);
    }

    /** Fills the rounded background with a color list (e.g. from a color resource). */
    public void setBackgroundColor(ColorStateList colors) {
        background.setColor(colors);
        view.setBackground(background);
    }

    /**
     * Applies a background resource: a color resource becomes the rounded fill; returns false
     * for any other resource type so the view sets it in the usual way.
     */
    boolean applyBackgroundResource(int resId) {
        if (resId != 0 && "color".equals(view.getResources().getResourceTypeName(resId))) {
            setBackgroundColor(view.getContext().getColorStateList(resId));
            return true;
        }
        return false;
    }
}
