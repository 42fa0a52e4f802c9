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

            // The set is created once and reused; its duration is fixed by whichever branch runs
            // first, so a later release may also run at 150 ms.
            if (set == null) {
                set = new AnimatorSet();
                set.setDuration(150);
            }
            if (set.isRunning()) {
                set.cancel();
            }

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.95f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.95f);

            // New animators are added to the same set on every call.
            set.play(animatorX).with(animatorY);
            // Both press and release start from fixed values (1 and 0.95), so a release during a
            // press jumps rather than continuing from the current scale.
            set.start();

        } else {

            // Only reached if the first call is a release; then 200 ms becomes the duration for
            // presses as well.
            if (set == null) {
                set = new AnimatorSet();
                set.setDuration(200);
            }
            if (set.isRunning()) {
                set.cancel();
            }

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", .95f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", .95f, 1f);

            set.play(animatorX).with(animatorY);
            set.start();

        }
    }
}
