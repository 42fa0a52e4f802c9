/*
 * Shrinks the image to 0.95 when pressed and returns it to full size on release. Each change uses
 * a new AnimatorSet that scales X and Y together, after cancelling the set still running from the
 * previous change.
 */
package top.tordedor.foundation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import net.csdn.roundview.RoundImageView;

/**
 * 按下之后缩放，ImageView
 */
public class PressedImageView extends RoundImageView{

    /**
     * The most recent set, kept only so the next state change can cancel it.
     */
    private AnimatorSet set;

    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 按下去的时候，缩放
        if (isPressed()) {

            if (set != null && set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            // The set's duration applies to both child animators: 150 ms for the press and 200 ms
            // for the release.
            set.setDuration(150);

            // Each call replaces the set with a fresh one holding two new animators, and starts
            // from fixed values of 1 or 0.95.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.95f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.95f);

            set.play(animatorX).with(animatorY);
            set.start();

        } else {

            if (set != null && set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(200);

            // A release that cancels the press animation at, say, 0.98 restarts from 0.95 rather
            // than from 0.98.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", .95f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", .95f, 1f);

            set.play(animatorX).with(animatorY);
            set.start();

        }
    }
}
