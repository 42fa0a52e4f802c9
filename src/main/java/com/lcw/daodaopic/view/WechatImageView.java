/*
 * Draws a RoundImageView's image and then, depending on drawType, fills one triangular half of the
 * view cut along a diagonal. Types 1 to 4 each keep a different corner, and any other value draws
 * nothing extra. The setters change the type, colour or alpha and redraw.
 */
package com.lcw.daodaopic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import net.csdn.roundview.RoundImageView;

public class WechatImageView extends RoundImageView{

    private int drawType = 0;

    private Paint paint;

    public WechatImageView(Context context) {
        super(context);
        initPaint();
    }

    public WechatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WechatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the triangle covers it.
        super.onDraw(canvas);

        // 绘制三角形
        Path path = new Path();
        // Vertices are bottom-left, top-left and top-right, e.g. (0,100), (0,0), (100,0) in a 100
        // x 100 view.
        if (drawType == 1) { // 左上角
            path.moveTo(0, getHeight());
            path.lineTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.close();

            canvas.drawPath(path, paint);
        } else if (drawType == 2) { // 右上角
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.close();

            canvas.drawPath(path, paint);
        } else if (drawType == 3) { // 左下角
            path.moveTo(0, 0);
            path.lineTo(0, getHeight());
            path.lineTo(getWidth(), getHeight());
            path.close();

            canvas.drawPath(path, paint);
        } else if (drawType == 4) { // 右下角
            path.moveTo(getWidth(), 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    public void setDrawType(int type) {
        this.drawType = type;
        invalidate();
    }

    public void setPaintColor(int color) {
        // Paint.setColor also replaces the alpha with the colour's own, so call setPaintAlpha
        // afterwards to keep a custom alpha.
        paint.setColor(color);
        invalidate();
    }

    public void setPaintAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }
}
