/*
 * Makes a RoundLinearLayout square by measuring it with the width constraint for both sides.
 */
package com.lcw.daodaopic.view;

import android.content.Context;
import android.util.AttributeSet;

import net.csdn.roundview.RoundLinearLayout;

public class SquareLinearLayout extends RoundLinearLayout {

    public SquareLinearLayout(Context context) {
        this(context, null);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes an exact 300 px width also yield a
        // height of 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
