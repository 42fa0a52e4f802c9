// Stand-in for RealtimeBlurView (com.github.mmin18.widget): a small replacement written from this app's calls, not the maker's code.
package com.github.mmin18.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A view that shows a blurred copy of whatever the window draws behind it, with an overlay color
 * on top. Before each frame it draws the window's content under its bounds into a small
 * (down-sampled) bitmap, skipping itself and other blur views, blurs it with a box blur of
 * {@link #setBlurRadius} pixels and draws it stretched over its bounds.
 */
public class RealtimeBlurView extends View {

    /** Set while a blur view is drawing the window, so blur views skip drawing themselves. */
    private static int capturing;

    private float blurRadius;
    private float downsampleFactor = 4;
    /**
     * This stub defaults to no overlay; the library's view defaults to 0xAAFFFFFF.
     */
    private int overlayColor = 0x00000000;
    private Bitmap captured;
    private Bitmap blurred;
    private View decorView;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final int[] location = new int[2];
    private final int[] decorLocation = new int[2];

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (isShown() && capturing == 0) {
            updateBlur();
        }
        return true;
    };

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are ignored here; the library's view reads realtimeBlurRadius,
        // realtimeDownsampleFactor and realtimeOverlayColor from the layout.
        blurRadius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Sets the blur radius in pixels; 0 shows the content behind unblurred. */
    public void setBlurRadius(float radius) {
        if (radius < 0) {
            radius = 0;
        }
        if (blurRadius != radius) {
            blurRadius = radius;
            forceUpdate();
        }
    }

    /** Sets how much the content is shrunk before blurring (at least 1; larger is faster). */
    public void setDownsampleFactor(float factor) {
        if (factor < 1) {
            factor = 1;
        }
        if (downsampleFactor != factor) {
            downsampleFactor = factor;
            forceUpdate();
        }
    }

    /** Sets the color drawn over the blurred content. */
    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            invalidate();
        }
    }

    private void forceUpdate() {
        captured = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        decorView = findDecorView();
        if (decorView != null) {
            decorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            decorView = null;
        }
        captured = null;
        blurred = null;
        super.onDetachedFromWindow();
    }

    private View findDecorView() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return getRootView();
    }

    /** Captures the content behind this view; blurs it again only when it changed. */
    private void updateBlur() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || decorView == null) {
            return;
        }
        int smallWidth = Math.max(1, (int) (width / downsampleFactor));
        int smallHeight = Math.max(1, (int) (height / downsampleFactor));
        Bitmap fresh = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        getLocationInWindow(location);
        decorView.getLocationInWindow(decorLocation);
        Canvas canvas = new Canvas(fresh);
        canvas.scale(smallWidth / (float) width, smallHeight / (float) height);
        canvas.translate(decorLocation[0] - location[0], decorLocation[1] - location[1]);
        capturing++;
        try {
            decorView.draw(canvas);
        } catch (RuntimeException e) {
            return;
        } finally {
            capturing--;
        }
        if (captured != null && captured.sameAs(fresh)) {
            return;
        }
        captured = fresh;
        blurred = fresh.copy(Bitmap.Config.ARGB_8888, true);
        // The radius is not capped here; the library's view keeps it at most 25 by raising the
        // downsample factor.
        boxBlur(blurred, Math.round(blurRadius / downsampleFactor));
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Skipped while any blur view is capturing the window, so it never blurs itself.
        if (capturing > 0) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurred != null) {
            srcRect.set(0, 0, blurred.getWidth(), blurred.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, srcRect, dstRect, bitmapPaint);
        }
        canvas.drawColor(overlayColor);
    }

    /** Blurs the bitmap in place with three horizontal and vertical box-blur passes. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            blurLine(pixels, buffer, w, h, radius, true);
            blurLine(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One box-blur pass along rows (horizontal) or columns, from {@code in} into {@code out}. */
    private static void blurLine(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clampIndex(i, length), w, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) ((a / window) << 24 | (r / window) << 16
                        | (g / window) << 8 | (b / window));
                int leaving = in[index(line, clampIndex(i - radius, length), w, horizontal)];
                int entering = in[index(line, clampIndex(i + radius + 1, length), w, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clampIndex(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
