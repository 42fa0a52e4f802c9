package com.lcw.daodaopic.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker of StickerView: its bitmap, unrotated bounds, rotation and the corner handles
 * (delete at the top left, scale and rotate at the bottom right).
 */
public class StickerItem {

    private static final float HANDLE_SIZE = 48f;

    public Bitmap bitmap;
    public RectF bounds;
    public float rotation;
    public boolean selected;
    public RectF deleteRect = new RectF();
    public RectF scaleRect = new RectF();

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Bitmap bitmap, float left, float top) {
        this.bitmap = bitmap;
        this.bounds = new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
        updateHandles();
    }

    public void move(float dx, float dy) {
        bounds.offset(dx, dy);
        updateHandles();
    }

    /**
     * Scales and rotates around the centre so that the handle follows the finger from
     * (lastX, lastY) to (lastX + dx, lastY + dy).
     */
    public void scale(float lastX, float lastY, float dx, float dy) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float oldLength = (float) Math.hypot(lastX - cx, lastY - cy);
        float newLength = (float) Math.hypot(lastX + dx - cx, lastY + dy - cy);
        if (oldLength > 0 && newLength > 0) {
            float factor = newLength / oldLength;
            float halfWidth = bounds.width() * factor / 2;
            float halfHeight = bounds.height() * factor / 2;
            if (halfWidth > HANDLE_SIZE / 2 && halfHeight > HANDLE_SIZE / 2) {
                bounds.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
            }
        }
        double oldAngle = Math.toDegrees(Math.atan2(lastY - cy, lastX - cx));
        double newAngle = Math.toDegrees(Math.atan2(lastY + dy - cy, lastX + dx - cx));
        rotation += (float) (newAngle - oldAngle);
        updateHandles();
    }

    public void draw(Canvas canvas) {
        matrix.reset();
        matrix.postScale(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        matrix.postRotate(rotation, bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            canvas.save();
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            canvas.drawRect(bounds, borderPaint);
            canvas.restore();
            canvas.drawOval(deleteRect, handlePaint);
            canvas.drawOval(scaleRect, handlePaint);
        }
    }

    /**
     * Puts the handles on the rotated top-left and bottom-right corners.
     */
    private void updateHandles() {
        float[] corners = {bounds.left, bounds.top, bounds.right, bounds.bottom};
        Matrix rotate = new Matrix();
        rotate.setRotate(rotation, bounds.centerX(), bounds.centerY());
        rotate.mapPoints(corners);
        float half = HANDLE_SIZE / 2;
        deleteRect.set(corners[0] - half, corners[1] - half, corners[0] + half, corners[1] + half);
        scaleRect.set(corners[2] - half, corners[3] - half, corners[2] + half, corners[3] + half);
    }
}
