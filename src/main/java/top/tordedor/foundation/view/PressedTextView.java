/*
 * Scales the text view to pressedScale when pressed and back to 1 when released, using a new 10 ms
 * AnimatorSet for each change. pressedFlag records the last handled state so that only the first
 * release after a press animates.
 */
package top.tordedor.foundation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import net.csdn.roundview.RoundTextView;

/**
 * 按下之后缩放，TextView
 */
public class PressedTextView extends RoundTextView {

    private AnimatorSet set;
    /**
     * Target scale while pressed: 0.94 shrinks the view by 6%. setPressedScale changes it for
     * later animations.
     */
    private float pressedScale = 0.94F;
    // 1：按下，2：按下抬起
    private int pressedFlag = 1;

    public PressedTextView(Context context) {
        super(context);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 按下去的时候，缩放
        if (isPressed()) {

            pressedFlag = 1;
            if (set != null && set.isRunning()) {
                set.cancel();
            }

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, pressedScale);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, pressedScale);

            set = new AnimatorSet();
            // At 10 ms both the shrink and the return look almost instant.
            set.setDuration(10);
            set.play(animatorX).with(animatorY);
            set.start();

        } else {
            // A second setPressed(false) finds the flag at 2 and returns, so the release does not
            // replay. The flag starts at 1, so a release before any press still animates from
            // pressedScale to 1.
            if (pressedFlag != 1) return;
            pressedFlag = 2;
            if (set != null && set.isRunning()) {
                set.cancel();
            }

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", pressedScale, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", pressedScale, 1f);

            set = new AnimatorSet();
            set.setDuration(10);
            set.play(animatorX).with(animatorY);
            set.start();

        }
    }

    public void setPressedScale(float pressedScale) {
        this.pressedScale = pressedScale;
    }
}
