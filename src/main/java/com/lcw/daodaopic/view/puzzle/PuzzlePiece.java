/*
 * Holds one picture cut to one polygon area of a puzzle. The picture is drawn through a
 * BitmapShader whose local matrix maps bitmap pixels to view pixels, so filling the polygon path
 * shows the matching part of the picture. setArea must run before the piece draws: it builds the
 * path and bounds and, on its first call, places the picture. translate, scale and the flips
 * change only the matrix; rotate and setArea then call fillArea, which scales and shifts the
 * picture to cover the area's bounding box.
 */
package com.lcw.daodaopic.view.puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One picture in one area of a PuzzleView. Its matrix maps the bitmap onto the view; after every
 * edit the picture is kept covering the whole area.
 */
public class PuzzlePiece {

    private final BitmapDrawable drawable;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    /**
     * Vertices in view pixels as x, y pairs; null until setArea, and contains returns false while
     * it is.
     */
    private float[] polygon;
    /** Matrix to start from when the piece is first placed; null means centre-crop. */
    private Matrix initialMatrix;
    /**
     * Set by the first setArea and never cleared; until then draw does nothing.
     */
    private boolean placed;

    PuzzlePiece(BitmapDrawable drawable, Matrix initialMatrix) {
        this.drawable = drawable;
        // Copied so later changes to the caller's matrix do not move the piece.
        this.initialMatrix = initialMatrix == null ? null : new Matrix(initialMatrix);
        Bitmap bitmap = drawable.getBitmap();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** A copy of the matrix that maps the bitmap onto the view. */
    public Matrix getMatrix() {
        // A copy, so callers cannot change the piece's framing through it.
        return new Matrix(matrix);
    }

    /**
     * Gives the piece its area (a polygon in view pixels). A first placement centre-crops the
     * picture (or applies the initial matrix); later ones keep the user's framing relative to the
     * area's centre and size.
     */
    void setArea(float[] newPolygon) {
        RectF newBounds = polygonBounds(newPolygon);
        if (!placed) {
            if (initialMatrix != null) {
                matrix.set(initialMatrix);
            } else {
                Bitmap bitmap = drawable.getBitmap();
                // Centre-crop takes the larger ratio so the picture covers the box: a 400x300
                // bitmap in a 200x200 box at (0,0) gets scale 2/3, showing 267x200 at x -33.
                float scale = Math.max(newBounds.width() / bitmap.getWidth(), newBounds.height() / bitmap.getHeight());
                matrix.setScale(scale, scale);
                matrix.postTranslate(newBounds.centerX() - bitmap.getWidth() * scale / 2f,
                        newBounds.centerY() - bitmap.getHeight() * scale / 2f);
            }
            placed = true;
        } else if (bounds.width() > 0 && bounds.height() > 0) {
            // Follows the area's centre, then scales about it by the larger size ratio so the
            // picture still covers: an area growing from 100x100 to 200x150 scales it by 2.
            matrix.postTranslate(newBounds.centerX() - bounds.centerX(), newBounds.centerY() - bounds.centerY());
            float scale = Math.max(newBounds.width() / bounds.width(), newBounds.height() / bounds.height());
            matrix.postScale(scale, scale, newBounds.centerX(), newBounds.centerY());
        }
        // The array is kept as given, not copied.
        polygon = newPolygon;
        bounds.set(newBounds);
        path.reset();
        // Closes a path through the vertices in order; polygonBounds already needs at least one x,
        // y pair.
        for (int i = 0; i < polygon.length; i += 2) {
            if (i == 0) {
                path.moveTo(polygon[i], polygon[i + 1]);
            } else {
                path.lineTo(polygon[i], polygon[i + 1]);
            }
        }
        path.close();
        // Runs after bounds is updated so coverage is checked against the new area.
        fillArea();
    }

    boolean isPlaced() {
        return placed;
    }

    Path getPath() {
        return path;
    }

    RectF getBounds() {
        return bounds;
    }

    void draw(Canvas canvas, float radius) {
        if (!placed) {
            return;
        }
        // The matrix is pushed into the shader on each draw, since the edit methods change only
        // the matrix field.
        paint.getShader().setLocalMatrix(matrix);
        // A positive radius rounds the polygon's corners.
        paint.setPathEffect(radius > 0 ? new CornerPathEffect(radius) : null);
        canvas.drawPath(path, paint);
    }

    /** Whether a view point lies inside the area (even-odd ray test). */
    boolean contains(float x, float y) {
        if (polygon == null) {
            return false;
        }
        boolean inside = false;
        int n = polygon.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = polygon[2 * i], yi = polygon[2 * i + 1];
            float xj = polygon[2 * j], yj = polygon[2 * j + 1];
            // Counts edges crossed by a ray running right from the point; the first test skips
            // horizontal edges, so yj - yi is never zero here.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    void scale(float scale, float px, float py) {
        matrix.postScale(scale, scale, px, py);
    }

    void flipHorizontal() {
        // Mirrors about the area's centre, which keeps the covered box the same, so no fillArea
        // follows.
        matrix.postScale(-1, 1, bounds.centerX(), bounds.centerY());
    }

    void flipVertical() {
        matrix.postScale(1, -1, bounds.centerX(), bounds.centerY());
    }

    void rotate(float degrees) {
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        // Rotating about the centre can leave parts of the bounds uncovered, so coverage is
        // restored.
        fillArea();
    }

    /** Scales up and moves the picture as needed so it covers the area's bounds. */
    void fillArea() {
        if (!placed || bounds.isEmpty()) {
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect gives the axis-aligned box of the picture as shown, and coverage is checked on
        // that box.
        matrix.mapRect(shown);
        if (shown.width() < bounds.width() || shown.height() < bounds.height()) {
            // Scales up about the picture's centre just enough for both sides to reach the bounds:
            // a 300x150 picture on a 200x200 area scales by 4/3.
            float scale = Math.max(bounds.width() / shown.width(), bounds.height() / shown.height());
            matrix.postScale(scale, scale, shown.centerX(), shown.centerY());
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        float dx = 0;
        float dy = 0;
        // Then shifts toward any uncovered edge; once the picture is at least as large as the
        // bounds, only one side per axis can be uncovered.
        if (shown.left > bounds.left) {
            dx = bounds.left - shown.left;
        } else if (shown.right < bounds.right) {
            dx = bounds.right - shown.right;
        }
        if (shown.top > bounds.top) {
            dy = bounds.top - shown.top;
        } else if (shown.bottom < bounds.bottom) {
            dy = bounds.bottom - shown.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private static RectF polygonBounds(float[] polygon) {
        // Starts at the first vertex so union grows the box from a real point rather than from the
        // origin.
        RectF rect = new RectF(polygon[0], polygon[1], polygon[0], polygon[1]);
        for (int i = 2; i < polygon.length; i += 2) {
            rect.union(polygon[i], polygon[i + 1]);
        }
        return rect;
    }
}
