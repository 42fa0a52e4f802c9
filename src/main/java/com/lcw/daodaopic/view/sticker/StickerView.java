/*
 * Draws a set of sticker items and lets the user pick one by touch, then drag it or scale it
 * through its handle, or remove it through its delete handle. Stickers sit in a LinkedHashMap
 * whose iteration order is the paint order, so the last entry is drawn on top. A press sets the
 * selected sticker, the gesture mode and the last touch point. The following move events read
 * those three values to apply incremental deltas. Release or cancel resets the mode.
 */
package com.lcw.daodaopic.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StickerView extends View {

    private Context context;

    private Paint borderPaint;
    private Paint helperPaint;

    /**
     * Iteration order of this map is both the paint order and the hit-test order. bringToFront
     * relies on it by removing an entry and putting it back, so that the entry becomes the last
     * one.
     */
    private LinkedHashMap<Integer, StickerItem> stickers; // 注意顺序
    private StickerItem selectedSticker;

    /**
     * Only the mode field holds these values.
     */
    private static int modeNone = 0;
    private static int modeDrag = 1;
    private static int modeDelete = 2;
    private static int modeScale = 3;

    /**
     * Set on ACTION_DOWN, read on ACTION_MOVE to choose between move and scale, and set back to
     * none on ACTION_UP or ACTION_CANCEL.
     */
    private int mode;

    /**
     * Previous touch position; each move computes its delta from here and then overwrites it, so
     * deltas are incremental, e.g. last (100,50) and new (110,45) give dx 10, dy -5.
     */
    private float lastX;
    private float lastY;

    /**
     * Reused by every hit test instead of allocating a new Point per call.
     */
    private Point tempPoint;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        tempPoint = new Point(0, 0);

        borderPaint = new Paint();
        helperPaint = new Paint();

        stickers = new LinkedHashMap<>();

        mode = modeNone;

        borderPaint.setColor(Color.RED);
        // Red at alpha 100 out of 255.
        borderPaint.setAlpha(100);
    }

    @Override
    public void clearFocus() {
        if (selectedSticker != null) {
            selectedSticker.selected = false;
            selectedSticker = null;
            invalidate();
        }
    }

    /**
     * Returns the bitmaps in paint order, bottom first, skipping entries whose item or bitmap is
     * null.
     */
    public List<Bitmap> getBitmapList() {
        List<Bitmap> data = new ArrayList<>();

        for (Integer i : stickers.keySet()) {
            StickerItem item = stickers.get(i);
            if (item != null) {
                if (item.bitmap != null) {
                    data.add(item.bitmap);
                }
            }
        }
        return data;
    }

    // 移到末尾，使其最后绘制、显示在最上层
    private void bringToFront(StickerItem item) {
        // The key is found by identity (==) on the item, not by equals.
        Integer i = null;
        ArrayList<Map.Entry<Integer, StickerItem>> al = new ArrayList<>(stickers.entrySet());

        for (Map.Entry<Integer, StickerItem> e : al) {
            if (e.getValue() == item) {
                i = e.getKey();
                break;
            }
        }

        // If the item is not in the map, the order stays unchanged.
        if (i != null) {
            // Putting an existing key again keeps its old position in a LinkedHashMap, so it must
            // be removed first to land at the end.
            item = stickers.remove(i);
            stickers.put(i, item);
        }
    }

    /**
     * Truncates the touch point to int and rotates it by the negative of the sticker's rotation
     * around the bounds center. The result is then tested against the unrotated bounds rectangle.
     */
    private boolean isPointInSticker(StickerItem item, float x, float y) {
        tempPoint.set((int) x, (int) y);
        MathUtil.rotatePoint(tempPoint, item.bounds.centerX(), item.bounds.centerY(), -item.rotation);
        return item.bounds.contains(tempPoint.x, tempPoint.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Stickers later in the map are drawn later, so they appear on top; each value is expected
        // to be non-null.
        Set<Integer> ints = stickers.keySet();
        for (Integer i : ints) {
            StickerItem item = stickers.get(i);
            item.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from View's own result; the cases below overwrite it for press, release and move.
        boolean handled = super.onTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Masking drops the pointer index, so only the action type is compared; other actions,
        // such as extra pointers, fall through unhandled.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // -1 means no delete handle was hit.
                int deleteKey = -1;
                StickerItem toSelect = null;
                boolean selected = false; // 重叠的贴图，其中一张选中即可
                boolean scaleHit = false;

                // Every sticker is tested, so on overlap the last match in map order, the topmost
                // one, ends up in toSelect. The same holds for deleteKey when several delete
                // handles are hit.
                ArrayList<Integer> ints = new ArrayList<>(stickers.keySet());
                for (Integer i : ints) {
                    StickerItem sticker = stickers.get(i);
                    if (sticker.deleteRect.contains(x, y)) {
                        deleteKey = i;
                        mode = modeDelete;
                    } else if (sticker.scaleRect.contains(x, y) || isPointInSticker(sticker, x, y)) {
                        if (sticker.scaleRect.contains(x, y)) {
                            selected = true;
                            scaleHit = true;
                            toSelect = sticker;
                        } else if (isPointInSticker(sticker, x, y)) {
                            selected = true;
                            toSelect = sticker;
                        }
                    }
                }
                // Removal waits until after the loop so that the map is not changed while its keys
                // are walked.
                boolean removed = deleteKey != -1;
                if (removed) {
                    stickers.remove(Integer.valueOf(deleteKey));
                    mode = modeNone;
                    invalidate();
                }
                // The new selection is moved to the end of the map so it paints on top. The press
                // point is stored as the base for the first move delta.
                if (selected) {
                    if (selectedSticker != null) selectedSticker.selected = false;

                    selectedSticker = toSelect;
                    if (selectedSticker != null) {
                        selectedSticker.selected = true;
                        bringToFront(selectedSticker);
                        invalidate();
                    }

                    mode = scaleHit ? modeScale : modeDrag;

                    lastX = x;
                    lastY = y;
                }

                // A second pass over the reordered map repeats the hit test. Each hit reassigns
                // the selection and the mode and sets handled, so the last match in the new order
                // decides the final state.
                for (Integer i : stickers.keySet()) {
                    StickerItem sticker = stickers.get(i);
                    if (sticker.deleteRect.contains(x, y)) {
                        deleteKey = i;
                        mode = modeDelete;
                    } else if (sticker.scaleRect.contains(x, y)) {
                        if (selectedSticker != null) selectedSticker.selected = false;

                        selectedSticker = sticker;
                        selectedSticker.selected = true;

                        mode = modeScale;
                        lastX = x;
                        lastY = y;
                        handled = true;
                    } else if (isPointInSticker(sticker, x, y)) {
                        if (selectedSticker != null) selectedSticker.selected = false;

                        selectedSticker = sticker;
                        selectedSticker.selected = true;

                        mode = modeDrag;
                        lastX = x;
                        lastY = y;
                        handled = true;
                    }
                }
                // A press that selected nothing, with no mode set, clears the current selection.
                // Otherwise any selection is flagged again and redrawn.
                if (!handled && selectedSticker != null && mode == modeNone) {
                    selectedSticker.selected = false;
                    selectedSticker = null;
                    invalidate();
                } else {
                    if (selectedSticker != null) {
                        selectedSticker.selected = true;
                        invalidate();
                    }
                }
                // Removes a delete hit recorded only in the second pass; keys of 0 or less are not
                // removed by this branch.
                if (!removed && deleteKey > 0 && mode == modeDelete) {
                    stickers.remove(Integer.valueOf(deleteKey));
                    mode = modeNone;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends the gesture; returning false here reports the release as unhandled.
                mode = modeNone;
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag moves the selected sticker by the finger's movement since the last event.
                if (mode == modeDrag) {
                    float dx = x - lastX;
                    float dy = y - lastY;

                    if (selectedSticker != null) {
                        selectedSticker.move(dx, dy);
                        invalidate();
                    }

                    lastX = x;
                    lastY = y;
                } else if (mode == modeScale) {
                    float dx = x - lastX;
                    float dy = y - lastY;

                    if (selectedSticker != null) {
                        // Passes the previous point together with the delta; how the item turns
                        // these into a new size is decided inside StickerItem.
                        selectedSticker.scale(lastX, lastY, dx, dy);
                        invalidate();
                    }

                    lastX = x;
                    lastY = y;
                }
                // Every move event is reported as handled, whatever the mode.
                handled = true;
                break;
        }
        return handled;
    }
}
