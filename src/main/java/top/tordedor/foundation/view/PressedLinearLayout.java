/*
 * Shrinks the layout to scaleSize on press and springs it back to 1 on release, using a lazily
 * built ObjectAnimator for each axis that is reused across presses. Every setPressed first makes
 * sure the animators exist, then cancels any running one, then starts both axes from the current X
 * scale, so a reversal picks up mid-way. The constructors only turn on a hardware layer. Detaching
 * cancels the animators and clears them.
 */
package top.tordedor.foundation.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import net.csdn.roundview.RoundLinearLayout;

/**
 * 按下之后播放缩放动画的LinearLayout
 */
public class PressedLinearLayout extends RoundLinearLayout {

    // X、Y方向的缩放动画
    private ObjectAnimator scaleXAnimator;
    /**
     * Built on the first setPressed and cleared on detach. Until both are present, startScaleAnim
     * sets the scale directly.
     */
    private ObjectAnimator scaleYAnimator;

    // 缩放的大小比例
    private float scaleSize = 0.9F;
    // 按下时动画时间
    private long pressAnimDuration = 180L;
    // 释放按下状态动画时间
    private long releaseAnimDuration = 180L;

    public PressedLinearLayout(Context context) {
        super(context);
        initAnim();
    }

    public PressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();

    }

    public PressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
                    // The second null check runs under the lock on this view, so a caller that
                    // passed the outer check does not build a second animator.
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
        // Called from all three constructors, after the superclass has finished its setup.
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
            // Fallback without animation: the end value, such as 0.9 on press, is applied
            // immediately.
            setScaleX(endValue);
            setScaleY(endValue);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animators are stopped before being cleared, and setPressed recreates them the next
        // time it runs.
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
            // Example: from rest the scale runs from 1 to 0.9 in 180 ms. If a release left it at
            // 0.95, it runs from 0.95 to 0.9.
            startScaleAnim(getScaleX(), scaleSize, pressAnimDuration, new DecelerateInterpolator(1.2F));
        } else {
            // OvershootInterpolator(1F) lets the scale pass 1 briefly before it comes back to rest
            // at 1.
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
        // Has no range check and takes effect on the next press. For example, 0.8 shrinks the
        // layout to four fifths of its size.
        this.scaleSize = scaleSize;
    }
}
