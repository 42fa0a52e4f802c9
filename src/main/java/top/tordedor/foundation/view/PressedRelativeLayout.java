/*
 * Scales the layout down to scaleSize while pressed and back to 1 when released, reusing two
 * ObjectAnimators, one for X and one for Y. setPressed creates the animators on demand, cancels
 * whatever is running, and starts both axes from the current X scale, so an interrupted animation
 * resumes from the view's present size. Each constructor requests a hardware layer.
 * onDetachedFromWindow cancels the animators and sets them to null for recreation on the next
 * press.
 */
package top.tordedor.foundation.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import net.csdn.roundview.RoundRelativeLayout;

/**
 * 按下之后播放缩放动画的RelativeLayout
 */
public class PressedRelativeLayout extends RoundRelativeLayout {

    // X、Y方向的缩放动画
    private ObjectAnimator scaleXAnimator;
    /**
     * Null before the first setPressed and after detach. startScaleAnim only animates when neither
     * is null.
     */
    private ObjectAnimator scaleYAnimator;

    // 缩放的大小比例
    private float scaleSize = 0.94F;
    // 按下时动画时间
    private long pressAnimDuration = 180L;
    // 释放按下状态动画时间
    private long releaseAnimDuration = 180L;

    public PressedRelativeLayout(Context context) {
        super(context);
        initAnim();
    }

    public PressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
    }

    public PressedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnim();
    }

    /**
     * 取消当前正在执行的动画
     */
    private void cancelCurrentAnim() {
        if (scaleXAnimator != null && scaleXAnimator.isRunning()) {
            scaleXAnimator.cancel();
        }
        if (scaleYAnimator != null && scaleYAnimator.isRunning()) {
            scaleYAnimator.cancel();
        }
    }

    /**
     * 创建动画实例
     */
    private void createAnimIfNeeded() {
        if (scaleXAnimator == null) {
            synchronized (this) {
                if (scaleXAnimator == null) {
                    // The value 1F is a placeholder. Values, duration and interpolator are
                    // overwritten in startScaleAnim every time it starts.
                    scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1F);
                    scaleXAnimator.setInterpolator(new DecelerateInterpolator(1.2F));
                }
            }
        }
        if (scaleYAnimator == null) {
            synchronized (this) {
                if (scaleYAnimator == null) {
                    scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1F);
                    scaleYAnimator.setInterpolator(new DecelerateInterpolator(1.2F));
                }
            }
        }
    }

    /**
     * 开启硬件加速图层
     */
    private void initAnim() {
        // Runs in every constructor, so the layer type is set before any press.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * 开始缩放的动画
     */
    private void startScaleAnim(float startValue, float endValue, long duration, Interpolator interpolator) {
        if (scaleXAnimator != null && scaleYAnimator != null) {
            scaleXAnimator.setFloatValues(startValue, endValue);
            scaleXAnimator.setDuration(duration);
            scaleXAnimator.setInterpolator(interpolator);
            scaleXAnimator.start();

            scaleYAnimator.setFloatValues(startValue, endValue);
            scaleYAnimator.setDuration(duration);
            scaleYAnimator.setInterpolator(interpolator);
            scaleYAnimator.start();
        } else {
            // When the animators are missing the scale jumps straight to the end value, for
            // example 0.94 on press.
            setScaleX(endValue);
            setScaleY(endValue);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling comes before clearing, so no animator is left running once its reference is
        // gone.
        cancelCurrentAnim();
        scaleXAnimator = null;
        scaleYAnimator = null;
    }
    /**
     * 设置按下时动画时间
     */
    public void setPressAnimDuration(long pressAnimDuration) {
        this.pressAnimDuration = pressAnimDuration;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 创建动画实例
        createAnimIfNeeded();
        // 取消正在执行的动画
        cancelCurrentAnim();
        // 如果是按下状态
        if (isPressed()) {
            // Example: a press from rest moves the scale from 1 to 0.94 over 180 ms. A press that
            // interrupts a release at 0.97 moves it from 0.97 to 0.94.
            startScaleAnim(getScaleX(), scaleSize, pressAnimDuration, new DecelerateInterpolator(1.2F));
        } else {
            // The overshoot makes the view grow a little past 1 and then settle back to 1.
            startScaleAnim(getScaleX(), 1F, releaseAnimDuration, new OvershootInterpolator(1F));
        }
    }

    /**
     * 设置释放按下状态动画时间
     */
    public void setReleaseAnimDuration(long releaseAnimDuration) {
        this.releaseAnimDuration = releaseAnimDuration;
    }

    /**
     * 设置缩放比例
     */
    public void setScaleSize(float scaleSize) {
        // Not range-checked, and used from the next press on. Setting 1 removes the visible
        // shrink.
        this.scaleSize = scaleSize;
    }
}
