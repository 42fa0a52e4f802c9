package com.lcw.daodaopic.view.sticker;

import android.graphics.Point;

/**
 * Geometry helpers of the sticker view.
 */
public class MathUtil {

    /**
     * Rotates point in place by degrees around (centerX, centerY), truncating to whole pixels.
     */
    public static void rotatePoint(Point point, float centerX, float centerY, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double dx = point.x - centerX;
        double dy = point.y - centerY;
        point.set((int) (centerX + dx * cos - dy * sin), (int) (centerY + dx * sin + dy * cos));
    }
}
