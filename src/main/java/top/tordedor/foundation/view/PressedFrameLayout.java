/*
 * Shrinks the layout to scaleSize while it is pressed and animates it back to full size on
 * release, using one reusable ObjectAnimator per axis. setPressed creates the animators if needed,
 * cancels any running one, then starts both from the current X scale. An interrupted press or
 * release therefore continues from where the view is. A hardware layer is set in every
 * constructor. Detaching from the window cancels and drops the animators, and the next setPressed
 * builds them again.
 */
package top.tordedor.foundation.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import net.csdn.roundview.RoundFrameLayout;

/**
 * 按下之后播放缩放动画的FrameLayout
 */
public class PressedFrameLayout extends RoundFrameLayout {

    // X、Y方向的缩放动画
    private ObjectAnimator scaleXAnimator;
    /**
     * Both are null until the first setPressed and again after detach. startScaleAnim animates
     * only when both exist.
     */
    private ObjectAnimator scaleYAnimator;

    // 缩放的大小比例
    private float scaleSize = 0.94F;
    // 按下时动画时间
    private long pressAnimDuration = 180L;
    // 释放按下状态动画时间
    private long releaseAnimDuration = 180L;

    public PressedFrameLayout(Context context) {
        super(context);
        initAnim();
    }

    public PressedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
    }

    public PressedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
                    // Only the property and a placeholder value are fixed here. startScaleAnim
                    // replaces the values, duration and interpolator on each start.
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
            // Without animators the end value is applied at once, for example scale 0.94 on press.
            setScaleX(endValue);
            setScaleY(endValue);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Running animators are cancelled before the references are dropped, and the next
        // setPressed creates new ones.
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
            // Example: from rest the scale goes from 1 to 0.94 over 180 ms. If the press comes
            // mid-release at 0.98, it goes from 0.98 to 0.94.
            startScaleAnim(getScaleX(), scaleSize, pressAnimDuration, new DecelerateInterpolator(1.2F));
        } else {
            // The overshoot interpolator carries the scale slightly past 1 before it settles at 1.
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
        // Not range-checked, and read on the next press. A value of 1 gives no visible shrink.
        this.scaleSize = scaleSize;
    }
}
