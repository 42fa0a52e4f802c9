// Stand-in for the imaging editor library (me.minetsh:imaging): a small replacement written from this app's calls, not the maker's code.
package me.minetsh.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import l4.EditItem;
import l4.EditMode;

/**
 * Shows an image fitted to the view and lets the user draw on it: free-hand lines, arrows,
 * mosaic and text in DOODLE, ARROW, MOSAIC and NONE modes, and a crop frame with 90 degree turns
 * in CLIP mode. Edits are kept in image pixels, so saveBitmap draws them at full size.
 */
public class IMGView extends View {

    /** Side in image pixels of one mosaic block, relative to the image's longer side. */
    private static final int MOSAIC_BLOCKS = 40;

    private Bitmap image;
    private Bitmap mosaicImage;
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Path> mosaics = new ArrayList<>();
    private final List<TextItem> texts = new ArrayList<>();
    private EditMode mode = EditMode.NONE;
    private int penColor = Color.RED;

    /** The edited image while the crop frame is shown, turned by doRotate. */
    private Bitmap clipSource;
    private final RectF clipRect = new RectF();
    private boolean dragLeft, dragTop, dragRight, dragBottom;

    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    private Path currentPath;
    private TextItem draggedText;
    private float downX, downY, lastX, lastY;

    private static class Stroke {
        final Path path = new Path();
        final int color;

        Stroke(int color) {
            this.color = color;
        }
    }

    private static class TextItem {
        final EditItem item;
        float x, y;

        TextItem(EditItem item, float x, float y) {
            this.item = item;
            this.x = x;
            this.y = y;
        }
    }

    public IMGView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * Replaces the image and drops every edit.
     */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        mosaicImage = null;
        clipSource = null;
        strokes.clear();
        mosaics.clear();
        texts.clear();
        mode = EditMode.NONE;
        invalidate();
    }

    public EditMode getMode() {
        return mode;
    }

    /**
     * Switches what touches do. Entering CLIP shows the crop frame over the edited image; leaving
     * it without doClip drops the frame.
     */
    public void setMode(EditMode mode) {
        if (mode == this.mode) {
            return;
        }
        this.mode = mode;
        clipSource = null;
        if (mode == EditMode.CLIP) {
            resetClip();
        }
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    /**
     * Puts the text in the middle of the image; in NONE mode it can be dragged.
     */
    public void addText(EditItem item) {
        if (image == null || item == null) {
            return;
        }
        textPaint.setTextSize(textSize());
        float width = textPaint.measureText(item.getText());
        texts.add(new TextItem(item, (image.getWidth() - width) / 2f, image.getHeight() / 2f));
        invalidate();
    }

    /** Removes the last free-hand line or arrow. */
    public void undoDoodle() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Removes the last mosaic stroke. */
    public void undoMosaic() {
        if (!mosaics.isEmpty()) {
            mosaics.remove(mosaics.size() - 1);
            invalidate();
        }
    }

    /** Sets the crop frame back to the whole, unturned edited image. */
    public void resetClip() {
        clipSource = saveBitmap();
        if (clipSource != null) {
            clipRect.set(0, 0, clipSource.getWidth(), clipSource.getHeight());
        }
        invalidate();
    }

    /** Turns the image under the crop frame, and the frame with it, 90 degrees clockwise. */
    public void doRotate() {
        if (clipSource == null) {
            return;
        }
        Matrix turn = new Matrix();
        turn.postRotate(90);
        int oldHeight = clipSource.getHeight();
        clipSource = Bitmap.createBitmap(clipSource, 0, 0, clipSource.getWidth(), oldHeight, turn, true);
        clipRect.set(oldHeight - clipRect.bottom, clipRect.left, oldHeight - clipRect.top, clipRect.right);
        invalidate();
    }

    /** Leaves CLIP mode without changing the image. */
    public void cancelClip() {
        clipSource = null;
        mode = EditMode.NONE;
        invalidate();
    }

    /**
     * Makes the framed part of the (possibly turned) edited image the new image and leaves CLIP
     * mode. The edits are part of the new image and can no longer be undone.
     */
    public void doClip() {
        if (clipSource == null) {
            return;
        }
        Rect rect = new Rect();
        clipRect.round(rect);
        rect.intersect(0, 0, clipSource.getWidth(), clipSource.getHeight());
        Bitmap clipped = rect.width() > 0 && rect.height() > 0
                ? Bitmap.createBitmap(clipSource, rect.left, rect.top, rect.width(), rect.height())
                : clipSource;
        setImageBitmap(clipped);
    }

    /**
     * The image with every edit drawn on it, at the image's own size; null when there is no image.
     */
    public Bitmap saveBitmap() {
        if (image == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawEdited(new Canvas(result));
        return result;
    }

    private float strokeWidth() {
        return Math.max(4f, Math.max(image.getWidth(), image.getHeight()) / 100f);
    }

    private float textSize() {
        return Math.max(12f, image.getWidth() / 12f);
    }

    private Bitmap mosaicImage() {
        if (mosaicImage == null) {
            int block = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / MOSAIC_BLOCKS);
            Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / block),
                    Math.max(1, image.getHeight() / block), false);
            mosaicImage = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return mosaicImage;
    }

    private void drawEdited(Canvas canvas) {
        canvas.drawBitmap(image, 0, 0, null);
        if (!mosaics.isEmpty()) {
            Paint mosaicPaint = new Paint(strokePaint);
            mosaicPaint.setStrokeWidth(strokeWidth() * 4);
            mosaicPaint.setShader(new BitmapShader(mosaicImage(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            for (Path path : mosaics) {
                canvas.drawPath(path, mosaicPaint);
            }
        }
        strokePaint.setStrokeWidth(strokeWidth());
        for (Stroke stroke : strokes) {
            strokePaint.setColor(stroke.color);
            canvas.drawPath(stroke.path, strokePaint);
        }
        textPaint.setTextSize(textSize());
        for (TextItem text : texts) {
            textPaint.setColor(text.item.getColor());
            canvas.drawText(text.item.getText(), text.x, text.y, textPaint);
        }
    }

    private void updateMatrix(Bitmap shown) {
        float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        imageToView.setScale(scale, scale);
        imageToView.postTranslate((getWidth() - shown.getWidth() * scale) / 2f,
                (getHeight() - shown.getHeight() * scale) / 2f);
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = mode == EditMode.CLIP && clipSource != null ? clipSource : image;
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateMatrix(shown);
        if (shown == clipSource) {
            canvas.drawBitmap(clipSource, imageToView, null);
            RectF frame = new RectF();
            imageToView.mapRect(frame, clipRect);
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        } else {
            canvas.save();
            canvas.concat(imageToView);
            drawEdited(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchMove(x, y);
                currentPath = null;
                draggedText = null;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void onTouchDown(float x, float y) {
        switch (mode) {
            case DOODLE:
            case ARROW:
                Stroke stroke = new Stroke(penColor);
                strokes.add(stroke);
                currentPath = stroke.path;
                currentPath.moveTo(x, y);
                break;
            case MOSAIC:
                currentPath = new Path();
                mosaics.add(currentPath);
                currentPath.moveTo(x, y);
                break;
            case CLIP:
                float slop = 24 * getResources().getDisplayMetrics().density / imageToView.mapRadius(1f);
                dragLeft = Math.abs(x - clipRect.left) < slop;
                dragRight = !dragLeft && Math.abs(x - clipRect.right) < slop;
                dragTop = Math.abs(y - clipRect.top) < slop;
                dragBottom = !dragTop && Math.abs(y - clipRect.bottom) < slop;
                break;
            default:
                draggedText = textAt(x, y);
                break;
        }
    }

    private void onTouchMove(float x, float y) {
        switch (mode) {
            case DOODLE:
            case MOSAIC:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case ARROW:
                if (currentPath != null) {
                    setArrow(currentPath, downX, downY, x, y);
                }
                break;
            case CLIP:
                moveClipFrame(x, y);
                break;
            default:
                if (draggedText != null) {
                    draggedText.x += x - lastX;
                    draggedText.y += y - lastY;
                }
                break;
        }
    }

    private void setArrow(Path path, float fromX, float fromY, float toX, float toY) {
        path.reset();
        path.moveTo(fromX, fromY);
        path.lineTo(toX, toY);
        double angle = Math.atan2(toY - fromY, toX - fromX);
        float head = strokeWidth() * 4;
        for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
            path.moveTo(toX, toY);
            path.lineTo(toX + (float) (head * Math.cos(angle + side)), toY + (float) (head * Math.sin(angle + side)));
        }
    }

    private void moveClipFrame(float x, float y) {
        if (clipSource == null) {
            return;
        }
        float min = Math.max(1f, Math.min(clipSource.getWidth(), clipSource.getHeight()) / 10f);
        if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
            float dx = Math.max(-clipRect.left, Math.min(x - lastX, clipSource.getWidth() - clipRect.right));
            float dy = Math.max(-clipRect.top, Math.min(y - lastY, clipSource.getHeight() - clipRect.bottom));
            clipRect.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            clipRect.left = Math.max(0, Math.min(x, clipRect.right - min));
        }
        if (dragRight) {
            clipRect.right = Math.min(clipSource.getWidth(), Math.max(x, clipRect.left + min));
        }
        if (dragTop) {
            clipRect.top = Math.max(0, Math.min(y, clipRect.bottom - min));
        }
        if (dragBottom) {
            clipRect.bottom = Math.min(clipSource.getHeight(), Math.max(y, clipRect.top + min));
        }
    }

    private TextItem textAt(float x, float y) {
        textPaint.setTextSize(textSize());
        for (int i = texts.size() - 1; i >= 0; i--) {
            TextItem text = texts.get(i);
            float width = textPaint.measureText(text.item.getText());
            if (x >= text.x && x <= text.x + width && y <= text.y && y >= text.y - textPaint.getTextSize()) {
                return text;
            }
        }
        return null;
    }
}
