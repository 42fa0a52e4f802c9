package top.tordedor.foundation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * 按下之后缩放，CardView
 */
public class PressedCardView extends CardView {

    private AnimatorSet set;

    public PressedCardView(Context context) {
        super(context);
    }

    public PressedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 按下去的时候，缩放
        if (isPressed()) {

            // A new set is created on every call, with its own duration.
            if (set != null && set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(150);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.95f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.95f);

            // The new animators are added to the new set.
            set.play(animatorX).with(animatorY);
            // Both press and release start from fixed values (1 and 0.95), so a release during a
            // press jumps rather than continuing from the current scale.
            set.start();

        } else {

            // A new set is created on every call, with its own duration.
            if (set != null && set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(200);

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", .95f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", .95f, 1f);

            set.play(animatorX).with(animatorY);
            set.start();

        }
    }
}
