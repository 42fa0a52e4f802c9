package com.lcw.daodaopic.view.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Template jigsaw view: a PuzzleLayout cuts the view into areas and each area shows one bitmap.
 * Pieces are set apart by a padding (the view's background shows between them) and can have
 * rounded corners. With touch enabled a tap selects a piece, a drag pans it and two fingers zoom
 * it; the selected piece can be flipped, rotated or replaced.
 */
public class PuzzleView extends View {

    /**
     * Told about the pieces the user handles. Every method is optional: selection, deselection,
     * each drag step and the end of a gesture.
     */
    public interface OnPieceSelectedListener {
        default void onPieceSelected(PuzzlePiece piece, int index) {
        }

        default void onPieceDeselected(PuzzlePiece piece, int index) {
        }

        default void onPieceDragged(PuzzlePiece piece, int index) {
        }

        default void onPieceReleased(PuzzlePiece piece, int index) {
        }
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private int selectedIndex = -1;
    private float piecePadding;
    private float pieceRadian;
    private int lineSize = 4;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean touchEnable = true;
    private OnPieceSelectedListener onPieceSelectedListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Touch state.
    private PuzzlePiece touchPiece;
    private float lastX, lastY;
    private float lastSpacing;
    private boolean moved;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(0xFF2196F3);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Uses a new layout; the old pieces are dropped, so bitmaps are set again after this. */
    public void setPuzzleLayout(PuzzleLayout layout) {
        this.puzzleLayout = layout;
        pieces.clear();
        invalidate();
    }

    /** Fills the layout's areas in order, repeating the bitmaps when there are fewer of them. */
    public void setBitmaps(List<Bitmap> bitmaps) {
        pieces.clear();
        if (puzzleLayout != null && bitmaps != null && !bitmaps.isEmpty()) {
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                pieces.add(new PuzzlePiece(new BitmapDrawable(getResources(), bitmaps.get(i % bitmaps.size())), null));
            }
        }
        placePieces();
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmaps(Collections.singletonList(bitmap));
    }

    /** Like setBitmap, but the first piece starts from a saved matrix instead of centre-crop. */
    public void setBitmapWithMatrix(Bitmap bitmap, Matrix matrix) {
        pieces.clear();
        if (puzzleLayout != null && bitmap != null) {
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                pieces.add(new PuzzlePiece(new BitmapDrawable(getResources(), bitmap), i == 0 ? matrix : null));
            }
        }
        placePieces();
        invalidate();
    }

    /** Puts a new bitmap into the selected piece. path names the new image; it is not used. */
    public void replaceBitmap(Bitmap bitmap, String path) {
        PuzzlePiece old = getHandlingPiece();
        if (old == null || bitmap == null) {
            return;
        }
        pieces.set(selectedIndex, new PuzzlePiece(new BitmapDrawable(getResources(), bitmap), null));
        placePieces();
        invalidate();
    }

    /** The selected piece, or null. */
    public PuzzlePiece getHandlingPiece() {
        return selectedIndex >= 0 && selectedIndex < pieces.size() ? pieces.get(selectedIndex) : null;
    }

    /** Selects the piece at index; it may be set before the pieces exist. */
    public void setSelected(int index) {
        selectedIndex = index;
        invalidate();
    }

    /** Drops the layout, the pieces and the selection. */
    public void reset() {
        puzzleLayout = null;
        pieces.clear();
        selectedIndex = -1;
        invalidate();
    }

    /** Clears the selection and lets every piece cover its area again, e.g. before a capture. */
    public void resetPieces() {
        selectedIndex = -1;
        for (PuzzlePiece piece : pieces) {
            piece.fillArea();
        }
        invalidate();
    }

    public void flipHorizontal() {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) {
            piece.flipHorizontal();
            invalidate();
        }
    }

    public void flipVertical() {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) {
            piece.flipVertical();
            invalidate();
        }
    }

    public void rotate(float degrees) {
        PuzzlePiece piece = getHandlingPiece();
        if (piece != null) {
            piece.rotate(degrees);
            invalidate();
        }
    }

    /** Space around each piece, in pixels. */
    public void setPiecePadding(float padding) {
        this.piecePadding = Math.max(0, padding);
        placePieces();
        invalidate();
    }

    public float getPiecePadding() {
        return piecePadding;
    }

    /** Corner radius of each piece, in pixels. */
    public void setPieceRadian(float radian) {
        this.pieceRadian = Math.max(0, radian);
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    /** Width of the lines drawn along the areas' edges. */
    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public int getLineSize() {
        return lineSize;
    }

    /** Whether lines are drawn between the areas. */
    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    /** Whether a line is drawn round the view's outer edge. */
    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.onPieceSelectedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placePieces();
    }

    /** Gives each piece its area for the current size and padding. */
    private void placePieces() {
        if (puzzleLayout == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (int i = 0; i < pieces.size() && i < puzzleLayout.getAreaCount(); i++) {
            float[] area = toViewPixels(puzzleLayout.getArea(i));
            pieces.get(i).setArea(inset(area, piecePadding));
        }
    }

    private float[] toViewPixels(float[] unit) {
        float[] points = new float[unit.length];
        for (int i = 0; i < unit.length; i += 2) {
            points[i] = unit[i] * getWidth();
            points[i + 1] = unit[i + 1] * getHeight();
        }
        return points;
    }

    /** Moves every edge of a convex polygon inwards by distance and joins the moved edges. */
    static float[] inset(float[] polygon, float distance) {
        int n = polygon.length / 2;
        if (distance <= 0 || n < 3) {
            return polygon.clone();
        }
        float area = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            area += polygon[2 * i] * polygon[2 * j + 1] - polygon[2 * j] * polygon[2 * i + 1];
        }
        float sign = area > 0 ? 1 : -1;
        // For each edge i (vertex i to i+1): a point on the moved edge and its direction.
        float[] px = new float[n], py = new float[n], dx = new float[n], dy = new float[n];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ex = polygon[2 * j] - polygon[2 * i];
            float ey = polygon[2 * j + 1] - polygon[2 * i + 1];
            float len = (float) Math.hypot(ex, ey);
            if (len == 0) {
                len = 1;
            }
            dx[i] = ex / len;
            dy[i] = ey / len;
            px[i] = polygon[2 * i] - sign * dy[i] * distance;
            py[i] = polygon[2 * i + 1] + sign * dx[i] * distance;
        }
        float[] result = new float[polygon.length];
        for (int i = 0; i < n; i++) {
            int prev = (i + n - 1) % n;
            float cross = dx[prev] * dy[i] - dy[prev] * dx[i];
            if (Math.abs(cross) < 1e-6f) {
                result[2 * i] = px[i];
                result[2 * i + 1] = py[i];
            } else {
                float t = ((px[i] - px[prev]) * dy[i] - (py[i] - py[prev]) * dx[i]) / cross;
                result[2 * i] = px[prev] + t * dx[prev];
                result[2 * i + 1] = py[prev] + t * dy[prev];
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        for (PuzzlePiece piece : pieces) {
            piece.draw(canvas, pieceRadian);
        }
        if (needDrawLine || needDrawOuterLine) {
            linePaint.setStrokeWidth(lineSize);
            for (int a = 0; a < puzzleLayout.getAreaCount(); a++) {
                float[] unit = puzzleLayout.getArea(a);
                float[] points = toViewPixels(unit);
                int n = points.length / 2;
                for (int i = 0; i < n; i++) {
                    int j = (i + 1) % n;
                    boolean outer = onOuterEdge(unit[2 * i], unit[2 * i + 1], unit[2 * j], unit[2 * j + 1]);
                    if (outer ? needDrawOuterLine : needDrawLine) {
                        canvas.drawLine(points[2 * i], points[2 * i + 1], points[2 * j], points[2 * j + 1], linePaint);
                    }
                }
            }
        }
        PuzzlePiece selected = getHandlingPiece();
        if (selected != null && selected.isPlaced()) {
            selectedPaint.setPathEffect(pieceRadian > 0 ? new CornerPathEffect(pieceRadian) : null);
            canvas.drawPath(selected.getPath(), selectedPaint);
        }
    }

    private static boolean onOuterEdge(float x1, float y1, float x2, float y2) {
        return (x1 == 0 && x2 == 0) || (x1 == 1 && x2 == 1) || (y1 == 0 && y2 == 0) || (y1 == 1 && y2 == 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                touchPiece = findPiece(lastX, lastY);
                select(touchPiece);
                if (touchPiece != null && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpacing = spacing(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchPiece == null) {
                    return true;
                }
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    if (lastSpacing > 0 && spacing > 0) {
                        float px = (event.getX(0) + event.getX(1)) / 2f;
                        float py = (event.getY(0) + event.getY(1)) / 2f;
                        touchPiece.scale(spacing / lastSpacing, px, py);
                    }
                    lastSpacing = spacing;
                } else {
                    touchPiece.translate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                moved = true;
                if (onPieceSelectedListener != null) {
                    onPieceSelectedListener.onPieceDragged(touchPiece, pieces.indexOf(touchPiece));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on panning with the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                lastSpacing = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchPiece != null) {
                    touchPiece.fillArea();
                    if (onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceReleased(touchPiece, pieces.indexOf(touchPiece));
                    }
                    if (!moved) {
                        performClick();
                    }
                }
                touchPiece = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(PuzzlePiece piece) {
        PuzzlePiece old = getHandlingPiece();
        if (old == piece) {
            return;
        }
        selectedIndex = piece == null ? -1 : pieces.indexOf(piece);
        if (onPieceSelectedListener != null) {
            if (old != null) {
                onPieceSelectedListener.onPieceDeselected(old, pieces.indexOf(old));
            }
            if (piece != null) {
                onPieceSelectedListener.onPieceSelected(piece, selectedIndex);
            }
        }
        invalidate();
    }

    private PuzzlePiece findPiece(float x, float y) {
        for (PuzzlePiece piece : pieces) {
            if (piece.contains(x, y)) {
                return piece;
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
