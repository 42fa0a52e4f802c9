package com.lcw.daodaopic.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an image fitted into the view and lets the user paint a mosaic over it, either with a
 * brush (Mode.PATH) or by dragging rectangles (Mode.GRID). The painted areas show the image with
 * the current effect: pixel blocks, blur or a tiled custom image. Strokes can erase, be undone
 * and be cleared; save writes the full-size result.
 */
public class MosaicView extends View {

    /** How a touch marks the area: a rectangle from the down point, or a brush path. */
    public enum Mode {
        GRID, PATH
    }

    /** What the marked area shows. */
    public enum Effect {
        GRID, BLUR, CUSTOM_IMAGE
    }

    /** Longest side a source image is decoded to. */
    private static final int MAX_SIDE = 2048;

    /** One touch gesture, kept in image pixels so it can be drawn at any scale. */
    private static class Stroke {
        final boolean rectangle;
        final boolean erase;
        final float width;
        final Path path = new Path();
        final RectF rect = new RectF();
        float startX, startY;

        Stroke(boolean rectangle, boolean erase, float width) {
            this.rectangle = rectangle;
            this.erase = erase;
            this.width = width;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint effectPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap source;
    private Bitmap effectLayer;
    private boolean effectDirty = true;
    private Bitmap customMosaicImage;

    private Mode mode = Mode.PATH;
    private Effect effect = Effect.GRID;
    private boolean erase;
    /** Brush width and grid cell size, in dp as seen on screen. */
    private int pathWidth = 20;
    private int gridWidth = 10;
    /** Screen pixels per image pixel. */
    private float displayScale = 1f;
    private Stroke currentStroke;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Loads the image to edit. Earlier strokes are dropped. A missing or undecodable file leaves
     * the view empty.
     */
    public void setSrcPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles sample until both sides fit within MAX_SIDE. For example, 5000×3000 needs 4,
        // giving 1250×750. A failed bounds read leaves no positive size, so sample stays 1.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // Under the strokes lock because save may read source and strokes from another thread.
        synchronized (strokes) {
            source = decoded;
            strokes.clear();
            currentStroke = null;
            effectLayer = null;
            effectDirty = true;
        }
        // The fit scale depends on the new image's size.
        updateMatrix();
        invalidate();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        // The layer is rebuilt lazily on the next draw or save.
        effectDirty = true;
        invalidate();
    }

    /** Tile used by Effect.CUSTOM_IMAGE. */
    public void setCustomMosaicImage(Bitmap bitmap) {
        this.customMosaicImage = bitmap;
        if (effect == Effect.CUSTOM_IMAGE) {
            effectDirty = true;
            invalidate();
        }
    }

    /** When on, new strokes remove mosaic instead of adding it. */
    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = Math.max(1, pathWidth);
    }

    public void setGridWidth(int gridWidth) {
        this.gridWidth = Math.max(1, gridWidth);
        if (effect == Effect.GRID) {
            effectDirty = true;
            invalidate();
        }
    }

    /** Removes the last stroke. */
    public void undo() {
        synchronized (strokes) {
            if (!strokes.isEmpty()) {
                strokes.remove(strokes.size() - 1);
            }
            // Dropping currentStroke keeps later moves of an ongoing touch from growing a stroke
            // that was removed.
            currentStroke = null;
        }
        invalidate();
    }

    /** Removes every stroke. */
    public void clear() {
        synchronized (strokes) {
            strokes.clear();
            currentStroke = null;
        }
        invalidate();
    }

    /**
     * Writes the full-size image with its mosaic to path, as PNG for a ".png" name and JPEG
     * otherwise. Safe to call off the UI thread.
     *
     * @return false when there is no image or the file cannot be written
     */
    public boolean save(String path) {
        Bitmap result = getResultBitmap();
        if (result == null) {
            return false;
        }
        // The name check ignores case. Any other name is written as JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 100. The PNG format ignores the quality value.
            return result.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // result is a new bitmap made for this call, so it is recycled after writing on every
            // path.
            result.recycle();
        }
    }

    /** The full-size image with its mosaic, or null before an image is loaded. */
    private Bitmap getResultBitmap() {
        synchronized (strokes) {
            if (source == null) {
                return null;
            }
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawn with no matrix, so the result has the image's own pixel size.
            drawImage(new Canvas(result));
            return result;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (strokes) {
            if (source == null) {
                return;
            }
            canvas.save();
            // drawMatrix maps image pixels onto the view. Strokes are stored in image pixels, so
            // they follow the fit.
            canvas.concat(drawMatrix);
            drawImage(canvas);
            canvas.restore();
        }
    }

    /** Draws the source, then the effect layer wherever the strokes have marked, in image pixels. */
    private void drawImage(Canvas canvas) {
        canvas.drawBitmap(source, 0, 0, bitmapPaint);
        // With no strokes there is nothing to mask, and the effect layer is not built.
        if (strokes.isEmpty()) {
            return;
        }
        Bitmap layer = getEffectLayer();
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        // Strokes draw a mask into an offscreen layer. Erase strokes clear it with CLEAR, and a
        // later stroke wins over an earlier one. The effect is then drawn with SRC_IN, which keeps
        // it only where the mask has alpha. This order is required: the mask must come before the
        // effect.
        int saved = canvas.saveLayer(bounds, null);
        for (Stroke stroke : strokes) {
            Paint paint = stroke.erase ? eraserPaint : maskPaint;
            if (stroke.rectangle) {
                // Style and width are set for each stroke because the two paints are shared by all
                // strokes.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(stroke.rect, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, paint);
            }
        }
        canvas.drawBitmap(layer, 0, 0, effectPaint);
        canvas.restoreToCount(saved);
    }

    /** Builds the whole image with the current effect, once per change of effect or size. */
    private Bitmap getEffectLayer() {
        // Reused until the effect, the custom image, the grid width or the fit scale changes.
        if (effectLayer != null && !effectDirty) {
            return effectLayer;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap layer;
        // CUSTOM_IMAGE without an image falls through to the pixel-block branch.
        if (effect == Effect.CUSTOM_IMAGE && customMosaicImage != null) {
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(customMosaicImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            new Canvas(layer).drawRect(0, 0, w, h, paint);
        } else if (effect == Effect.BLUR) {
            // Blurs by shrinking and then scaling back with filtering. The factor is at least 8
            // and grows with size. For example, a 4096-pixel side gives factor 64, so it shrinks
            // to 64 pixels.
            int factor = Math.max(8, Math.max(w, h) / 64);
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / factor), Math.max(1, h / factor), true);
            layer = Bitmap.createScaledBitmap(small, w, h, true);
        } else {
            // gridWidth is in dp as seen on screen. It becomes image pixels through density and
            // displayScale. For example, 10 dp at density 3 and displayScale 0.5 gives 60 image
            // pixels. The cell is at least 2.
            int cell = Math.max(2, Math.round(gridWidth * getResources().getDisplayMetrics().density / displayScale));
            // Rounds up so a partial cell at the edge still gets its own pixel. Both scalings are
            // unfiltered, so the blocks keep hard edges.
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (w + cell - 1) / cell), Math.max(1, (h + cell - 1) / cell), false);
            layer = Bitmap.createScaledBitmap(small, w, h, false);
        }
        effectLayer = layer;
        effectDirty = false;
        return layer;
    }

    /** Fits the image into the view, centred. */
    private void updateMatrix() {
        drawMatrix.reset();
        Bitmap bitmap = source;
        // Without an image or a size, the matrix stays identity and displayScale stays 1.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            displayScale = 1f;
            return;
        }
        // The smaller ratio fits the whole image inside the view. The image is then centred by the
        // translate.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        // The inverse maps touches back to image pixels.
        drawMatrix.invert(inverseMatrix);
        // The pixel-block size depends on displayScale, so a new scale forces a new layer.
        if (scale != displayScale) {
            displayScale = scale;
            effectDirty = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false without an image, so touches go to other views.
        if (source == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The brush width is in dp on screen and is stored in image pixels, so it looks
                // the same at any fit.
                float width = pathWidth * getResources().getDisplayMetrics().density / displayScale;
                Stroke stroke = new Stroke(mode == Mode.GRID, erase, width);
                stroke.startX = x;
                stroke.startY = y;
                stroke.path.moveTo(x, y);
                // A zero-length segment lets a single tap leave a dot, drawn through the round
                // cap.
                stroke.path.lineTo(x, y);
                stroke.rect.set(x, y, x, y);
                synchronized (strokes) {
                    strokes.add(stroke);
                    currentStroke = stroke;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                synchronized (strokes) {
                    if (currentStroke != null) {
                        if (currentStroke.rectangle) {
                            // Normalised so that dragging up or to the left still gives a valid
                            // rect.
                            currentStroke.rect.set(Math.min(currentStroke.startX, x), Math.min(currentStroke.startY, y),
                                    Math.max(currentStroke.startX, x), Math.max(currentStroke.startY, y));
                        } else {
                            currentStroke.path.lineTo(x, y);
                        }
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stroke stays in the list. Only further moves stop changing it.
                currentStroke = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
