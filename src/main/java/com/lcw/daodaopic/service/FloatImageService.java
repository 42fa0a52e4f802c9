/*
 * Bound service that shows an image in a system overlay window. onCreate inflates the layout and
 * adds it through WindowManager only on Android M or later, and only when the app may draw
 * overlays. Otherwise windowManager, floatView and imageView stay null and the view setters do
 * nothing. Clients bind, get the instance from FloatServiceBinder, then call its setters.
 * setImageAlpha and setRotation reapply fresh params from createLayoutParams, which reads
 * notFocusable at that moment.
 */
package com.lcw.daodaopic.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lcw.daodaopic.R;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 悬浮图片
 */

public class FloatImageService extends Service {
    private WindowManager windowManager;
    private View floatView;
    private ImageView imageView;
    private FloatServiceBinder binder = new FloatServiceBinder();

    /**
     * Read only inside createLayoutParams, so a change reaches the window at the next addView or
     * updateViewLayout.
     */
    private boolean notFocusable;

    //是否可以移动
    private boolean movable;

    /**
     * Builds params anew on each call, so every update resets the position to 0,0 and the size to
     * wrap content.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlays need TYPE_APPLICATION_OVERLAY from Android O on; earlier versions use
            // TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window never takes key focus and lets touches outside it pass to the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (notFocusable) {
            // Lets the window extend past the screen edges; the other branch keeps it within the
            // screen.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT;
        //窗口的宽和高
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;//根据内容自动调整大小
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;//根据内容自动调整大小

        //窗口的起始坐标
        layoutParams.x = 0;
        layoutParams.y = 0;
        return layoutParams;
    }

    private void initFloatView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission the view is never created or added.
            if (Settings.canDrawOverlays(this)) {
                windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                floatView = View.inflate(this, R.layout.menu_float_image, null);
                if (floatView != null) {
                    imageView = floatView.findViewById(R.id.iv_image);
                    // Shows a built-in icon until setImage loads a path.
                    imageView.setImageResource(R.drawable.menu_icon_close);
                    windowManager.addView(floatView, createLayoutParams());
                }
            }
        }
    }

    public void removeFloatView() {
        // Does nothing when onCreate skipped creating the overlay.
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
        }
    }

    /**
     * 设置窗口是否可以超出屏幕范围
     */
    public void setNotFocusable(boolean notFocusable) {
        this.notFocusable = notFocusable;
    }

    /**
     * 设置是否可以移动
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * 设置图片
     */
    public void setImage(String path) {
        if (imageView != null) {
            ImageUtil.loadImage(imageView, path);
        }
    }

    public void setPosition(int position) {
    }

    /**
     * 设置显示透明度
     */
    public void setImageAlpha(float alpha) {
        if (imageView != null) {
            imageView.setAlpha(alpha);
            // Re-sends layout params so the window is laid out again after the alpha change; this
            // also applies the current notFocusable value.
            windowManager.updateViewLayout(floatView, createLayoutParams());
        }
    }

    public void setRotation(int rotation) {
        if (floatView != null) {
            // Rotates the whole view, in degrees, about its centre.
            floatView.setRotation(rotation);
            windowManager.updateViewLayout(floatView, createLayoutParams());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        initFloatView();
        super.onCreate();
    }

    /**
     * Returned from onBind; getService hands back this running instance so a client in the same
     * process can call its setters directly.
     */
    public class FloatServiceBinder extends Binder {
        public FloatImageService getService() {
            return FloatImageService.this;
        }
    }
}
