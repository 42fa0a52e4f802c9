/*
 * Keeps a list of text labels painted on a view and lets the user select, drag, resize and
 * double-tap them. onTouchEvent hit-tests the eight handles of the selected label first, then the
 * labels from the topmost down. It keeps lastTouch, dragging and activeHandle between events so
 * that each move either shifts the label or changes its size. The handle rectangles are recomputed
 * only while a selection is drawn. The public setters act only on the selected label and then
 * redraw.
 */
package com.lcw.daodaopic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TextOverlayView extends View {

    /**
     * Shared by painting and by TextItem.getBounds, which sets its size and alpha while measuring.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<TextItem> texts = new ArrayList<>();
    /**
     * The frame is drawn only when this is non-null and its selected flag is also true.
     */
    private TextItem selectedText = null;

    private PointF lastTouch = new PointF();
    private boolean dragging = false;
    /**
     * Index 0 to 7 into handles, or -1 when no handle is being dragged; it is reset on every down
     * and up.
     */
    private int activeHandle = -1;

    // 双击检测
    private long lastClickTime = 0;
    private TextDoubleClickListener textDoubleClickListener;

    // 缩放 handle
    private RectF[] handles = new RectF[8]; // 8 个点
    /**
     * Serves both as the half-width of each handle's touch square (40 x 40) and as the radius of
     * its circle.
     */
    private static final float HANDLE_SIZE = 20;

    public TextOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public TextOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TextOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStrokeWidth(3f);

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);

        // 默认文字
        addText("双击编辑", 200, 200);
    }

    /** 双击监听接口 */
    public interface TextDoubleClickListener {
        void onTextDoubleClick(TextItem item);
    }

    /** 文本类 */
    public static class TextItem {
        public String text = "双击编辑";
        public float centerX = 100, centerY = 100;
        public float textSize = 50;
        public int color = Color.RED;
        public int alpha = 255;
        public boolean selected = false;

        /**
         * Width comes from measureText and height from descent minus ascent, and the box is
         * centred on centerX and centerY. For example, a width of 200 gives left = centerX - 100.
         */
        public RectF getBounds(Paint paint) {
            paint.setTextSize(textSize);
            paint.setAlpha(alpha);
            float width = paint.measureText(text);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float height = fm.descent - fm.ascent;
            return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        }
    }

    public void setOnTextDoubleClickListener(TextDoubleClickListener l) {
        this.textDoubleClickListener = l;
    }

    public void addText(String text, float x, float y) {
        TextItem item = new TextItem();
        item.text = text;
        item.centerX = x;
        item.centerY = y;
        item.selected = true;
        // clearSelection sets selectedText to null, so the new item is assigned after it. The item
        // is not in the list yet, so its flag stays true.
        clearSelection();
        // Appended last, so the item draws on top and is hit first.
        texts.add(item);
        selectedText = item;
        invalidate();
    }

    public void clearSelection() {
        for (TextItem t : texts) t.selected = false;
        selectedText = null;
    }

    /**
     * A new list, but the items are the same objects, so editing their fields changes this view's
     * labels on the next redraw.
     */
    public List<TextItem> getAllTexts() { return new ArrayList<>(texts); }
    public TextItem getSelectedText() { return selectedText; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TextItem t : texts) drawText(canvas, t);
        if (selectedText != null && selectedText.selected) {
            drawSelection(canvas, selectedText);
        }
    }

    private void drawText(Canvas canvas, TextItem t) {
        textPaint.setColor(t.color);
        textPaint.setTextSize(t.textSize);
        textPaint.setAlpha(t.alpha);
        canvas.drawText(t.text, t.centerX, t.centerY, textPaint);
    }

    private void drawSelection(Canvas canvas, TextItem t) {
        RectF rect = t.getBounds(textPaint);
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStrokeWidth(3f);
        // The border sits 10 px outside the text box, while the handles are centred on the box's
        // own corners and midpoints.
        canvas.drawRect(rect.left-10, rect.top-10, rect.right+10, rect.bottom+10, borderPaint);

        // 绘制 handle
        computeHandles(rect);
        handlePaint.setColor(Color.WHITE);
        for (RectF h : handles) {
            if (h != null) {
                canvas.drawCircle(h.centerX(), h.centerY(), HANDLE_SIZE, handlePaint);
                canvas.drawCircle(h.centerX(), h.centerY(), HANDLE_SIZE-2, borderPaint);
            }
        }
    }

    private void computeHandles(RectF rect) {
        // 四个角 + 四个边中点
        handles[0] = new RectF(rect.left - HANDLE_SIZE, rect.top - HANDLE_SIZE, rect.left + HANDLE_SIZE, rect.top + HANDLE_SIZE);
        handles[1] = new RectF(rect.centerX() - HANDLE_SIZE, rect.top - HANDLE_SIZE, rect.centerX() + HANDLE_SIZE, rect.top + HANDLE_SIZE);
        handles[2] = new RectF(rect.right - HANDLE_SIZE, rect.top - HANDLE_SIZE, rect.right + HANDLE_SIZE, rect.top + HANDLE_SIZE);
        handles[3] = new RectF(rect.right - HANDLE_SIZE, rect.centerY() - HANDLE_SIZE, rect.right + HANDLE_SIZE, rect.centerY() + HANDLE_SIZE);
        handles[4] = new RectF(rect.right - HANDLE_SIZE, rect.bottom - HANDLE_SIZE, rect.right + HANDLE_SIZE, rect.bottom + HANDLE_SIZE);
        handles[5] = new RectF(rect.centerX() - HANDLE_SIZE, rect.bottom - HANDLE_SIZE, rect.centerX() + HANDLE_SIZE, rect.bottom + HANDLE_SIZE);
        handles[6] = new RectF(rect.left - HANDLE_SIZE, rect.bottom - HANDLE_SIZE, rect.left + HANDLE_SIZE, rect.bottom + HANDLE_SIZE);
        handles[7] = new RectF(rect.left - HANDLE_SIZE, rect.centerY() - HANDLE_SIZE, rect.left + HANDLE_SIZE, rect.centerY() + HANDLE_SIZE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(x, y);
                activeHandle = -1;

                // 优先处理 handle 缩放
                int handleIndex = findHandleIndex(x, y);
                if (handleIndex != -1 && selectedText != null) {
                    activeHandle = handleIndex;
                    // lastTouch was just set to this same point, so dx is 0 and this only redraws.
                    dragHandle(handleIndex, x, y);
                    return true;
                }

                // 查找文本项
                TextItem hit = findTextAt(x, y);
                if (hit != null) {
                    clearSelection();
                    hit.selected = true;
                    selectedText = hit;
                    dragging = true;

                    // 检测双击
                    long now = System.currentTimeMillis();
                    // The listener receives the label hit by the second tap.
                    if (now - lastClickTime < 300 && textDoubleClickListener != null) {
                        textDoubleClickListener.onTextDoubleClick(hit);
                    }
                    lastClickTime = now;

                    invalidate();
                    return true;
                } else {
                    // A tap on empty space drops the selection, and the method still returns true
                    // below.
                    clearSelection();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A handle drag takes precedence over moving the label.
                if (activeHandle != -1 && selectedText != null) {
                    dragHandle(activeHandle, x, y);
                } else if (dragging && selectedText != null) {
                    // The label moves by the delta since the last event, and lastTouch is updated
                    // so the next move is relative to this one.
                    selectedText.centerX += x - lastTouch.x;
                    selectedText.centerY += y - lastTouch.y;
                    lastTouch.set(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                activeHandle = -1;
                break;
        }
        // Always true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    private TextItem findTextAt(float x, float y) {
        // Searches from the end so the topmost label wins, using a hit box padded by 20 px on each
        // side.
        for (int i = texts.size() - 1; i >= 0; i--) {
            TextItem t = texts.get(i);
            RectF bounds = t.getBounds(textPaint);
            RectF hit = new RectF(bounds.left-20, bounds.top-20, bounds.right+20, bounds.bottom+20);
            if (hit.contains(x, y)) return t;
        }
        return null;
    }

    // 查找 handle
    private int findHandleIndex(float x, float y) {
        if (handles == null) return -1;
        for (int i = 0; i < handles.length; i++) {
            // Where handles overlap on small text, the lower index wins.
            if (handles[i] != null && handles[i].contains(x, y)) return i;
        }
        return -1;
    }

    // 拖动 handle 改变大小
    private void dragHandle(int index, float x, float y) {
        if (selectedText == null) return;
        // 拖动四个角放大/缩小
        if (index == 4 || index == 2 || index == 6|| index == 0) {
            float dx = x - lastTouch.x;
            // Only corners resize, and only horizontal movement counts. Dragging right grows the
            // text even on the left corners. For example, size 50 and dx 25 give a factor of 1 +
            // 25/250 = 1.1, so the new size is 55. The result is clamped to the range 20 to 200.
            selectedText.textSize *= (1 + dx / (selectedText.textSize*5));
            if (selectedText.textSize < 20) selectedText.textSize = 20;
            if (selectedText.textSize > 200) selectedText.textSize = 200;
        }
        // This is updated for edge handles too, so the next delta does not build up.
        lastTouch.set(x, y);
        invalidate();
    }

    public void setSelectedText(String newText) {
        if (selectedText != null) { selectedText.text = newText; invalidate(); }
    }

    public void setTextColor(int color) {
        if (selectedText != null) { selectedText.color = color; invalidate(); }
    }

    public void setTextAlpha(int alpha) {
        // The value goes to Paint.setAlpha, which expects 0 to 255.
        if (selectedText != null) { selectedText.alpha = alpha; invalidate(); }
    }

    public void setTextSize(float size) {
        if (selectedText != null) {
            selectedText.textSize = size;
            // Clamped like a handle drag, so 10 becomes 20 and 300 becomes 200.
            if (selectedText.textSize < 20) selectedText.textSize = 20;
            if (selectedText.textSize > 200) selectedText.textSize = 200;
            invalidate();
        }
    }
}
