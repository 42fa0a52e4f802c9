// Stand-in for the imaging editor library (me.minetsh:imaging): a small replacement written from this app's calls, not the maker's code.
package me.minetsh.imaging.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of round colour choices. When the layout gives it no children it fills itself with a
 * default palette; each choice keeps its colour in its tag.
 */
public class IMGColorGroup extends RadioGroup {

    private static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFFCC00, 0xFF4CD964, 0xFF007AFF, 0xFF9C27B0
    };

    public IMGColorGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        addPalette();
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            addPalette();
        }
    }

    private void addPalette() {
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (32 * density);
        int margin = (int) (6 * density);
        for (int color : PALETTE) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setTag(color);
            button.setButtonDrawable(null);
            button.setBackground(swatch(color, density));
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(button, params);
        }
    }

    private static StateListDrawable swatch(int color, float density) {
        GradientDrawable plain = new GradientDrawable();
        plain.setShape(GradientDrawable.OVAL);
        plain.setColor(color);
        plain.setStroke((int) density, Color.GRAY);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(color);
        checked.setStroke((int) (4 * density), Color.LTGRAY);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, checked);
        states.addState(new int[0], plain);
        return states;
    }

    /**
     * Colour of the checked choice, or white when none is checked.
     */
    public int getCheckColor() {
        View checked = findViewById(getCheckedRadioButtonId());
        if (checked != null && checked.getTag() instanceof Integer) {
            return (Integer) checked.getTag();
        }
        return Color.WHITE;
    }
}
