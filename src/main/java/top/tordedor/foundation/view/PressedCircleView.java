package top.tordedor.foundation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import net.csdn.roundview.CircleImageView;

/**
 * 按下之后缩放，圆形ImageView
 */
public class PressedCircleView extends CircleImageView {

    private AnimatorSet set;

    public PressedCircleView(Context context) {
        super(context);
    }

    public PressedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 按下去的时候，缩放
        if (isPressed()) {

            // One set is kept for the view's lifetime; the first branch to run fixes the duration
            // (150 or 200 ms) for both directions.
            if (set == null) {
                set = new AnimatorSet();
                set.setDuration(150);
            }
            if (set.isRunning()) {
                set.cancel();
            }

            // Scale starts at 1 regardless of the current scale, so a quick re-press can snap back
            // to full size first.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.95f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.95f);

            set.play(animatorX).with(animatorY);
            set.start();

        } else {

            // Only reached if the first call is a release; 200 ms then also applies to later
            // presses.
            if (set == null) {
                set = new AnimatorSet();
                set.setDuration(200);
            }
            if (set.isRunning()) {
                set.cancel();
            }

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", .95f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", .95f, 1f);

            // Each call adds two new animators to the same set instead of replacing the old ones.
            set.play(animatorX).with(animatorY);
            set.start();

        }
    }
}
