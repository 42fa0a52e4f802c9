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

            // A new set is created for each press; the previous one is cancelled first.
            if (set != null && set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(150);

            // Scale starts at 1 regardless of the current scale, so a quick re-press can snap back
            // to full size first.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.95f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.95f);

            set.play(animatorX).with(animatorY);
            set.start();

        } else {

            // A new set is created for each release; the previous one is cancelled first.
            if (set != null && set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(200);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", .95f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", .95f, 1f);

            // Each call adds two new animators to a freshly created set.
            set.play(animatorX).with(animatorY);
            set.start();

        }
    }
}
