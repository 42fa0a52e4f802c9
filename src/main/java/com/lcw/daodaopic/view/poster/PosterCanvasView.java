/*
 * Poster canvas that holds up to 15 sticker child views over a solid, single-image or tiled
 * background. It paints that background itself and can render background plus stickers into a new
 * bitmap for export. Each sticker it creates gets one shared listener, which routes the sticker's
 * presses and delete requests back into selection, stacking and removal. Each add or delete pushes
 * a HistoryEntry onto undoStack and empties redoStack. Sticker bitmaps are recycled when a sticker
 * is removed, and background bitmaps when the view detaches from its window.
 */
package com.lcw.daodaopic.view.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

// 画布视图 - 管理整个画布的渲染和操作
public class PosterCanvasView extends FrameLayout {

    // 背景类型枚举
    public enum BackgroundType {
        SOLID_COLOR,    // 纯色背景
        SINGLE_IMAGE,   // 单图背景
        TILE_IMAGE      // 平铺图背景
    }

    // 操作历史记录类型
    public static int TYPE_ADD = 1;          // 添加操作
    /**
     * Marks the entry pushed just before a sticker is deleted, holding a copy of its matrix at
     * that moment.
     */
    public static int TYPE_TRANSFORM = 2;    // 变换操作

    // 贴纸列表
    private final List<StickerView> stickers = new ArrayList<>();
    // 当前选中的贴纸
    private StickerView selectedSticker;
    // 背景图像
    private Bitmap backgroundBitmap;
    // 背景类型
    private BackgroundType backgroundType = BackgroundType.SOLID_COLOR;
    // 纯色背景颜色
    private int solidColor = Color.WHITE;
    // 平铺图像
    private Bitmap tileBitmap;
    // 平铺着色器
    private BitmapShader tileShader;
    // 着色器变换矩阵
    private Matrix shaderMatrix = new Matrix();

    // 撤销操作栈
    private final Stack<HistoryEntry> undoStack = new Stack<>();
    // 重做操作栈
    private final Stack<HistoryEntry> redoStack = new Stack<>();

    private final Random random = new Random();

    /**
     * A single listener instance shared by every sticker created here, linking a sticker's touches
     * to this canvas's selection, stacking and removal.
     */
    private final StickerView.StickerActionListener stickerListener = new StickerView.StickerActionListener() {
        @Override
        public void onDeleteRequested(StickerView sticker) {
            // The entry is pushed while the sticker still holds its bitmap. removeSticker then
            // recycles it, and any new action empties the redo stack.
            undoStack.push(new HistoryEntry(TYPE_TRANSFORM, sticker, new Matrix(sticker.getTransformMatrix())));
            redoStack.clear();
            removeSticker(sticker);
        }

        @Override
        public void onStickerTouchDown(StickerView sticker) {
            // Select first, then move the view to the last child slot so it draws above the others
            // and is checked first by findStickerAt.
            setCurrentSelectedSticker(sticker);
            bringStickerToFront(sticker);
        }
    };

    /**
     * Scales by display density and truncates, e.g. 100 dp at density 2.75 gives 275 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    // 构造函数
    public PosterCanvasView(Context context) {
        super(context);
        init();
    }

    public PosterCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 在指定坐标位置查找贴纸
    private StickerView findStickerAt(float x, float y) {
        // Children are scanned from last to first, that is topmost first, so overlapping stickers
        // resolve to the one drawn on top. The probe is a synthetic ACTION_DOWN fed to the
        // sticker's own onTouchEvent, so each probed sticker also runs its press handling: it
        // notifies the listener and sets its touch mode.
        for (int i = getChildCount() - 1; i >= 0; i--) { // 从上到下查找
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                StickerView s = (StickerView) child;
                // 创建事件查找点击的贴纸
                if (s.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))) {
                    return s;
                }
            }
        }
        return null;
    }

    // 历史操作记录类
    public static class HistoryEntry {
        /**
         * Keeps the sticker by reference plus a separate matrix, so later moves of the sticker do
         * not change the entry.
         */
        int actionType;
        StickerView sticker;
        Matrix matrix;

        public HistoryEntry(int actionType, StickerView sticker, Matrix matrix) {
            this.actionType = actionType;
            this.sticker = sticker;
            this.matrix = matrix;
        }
    }

    // 初始化设置
    private void init() {
        // ViewGroups skip onDraw by default; without this the background painted in onDraw would
        // never appear.
        setWillNotDraw(false); // 允许绘制背景
        // Clickable, so the default onTouchEvent keeps consuming the empty-space gestures claimed
        // in onInterceptTouchEvent.
        setClickable(true);   // 设置可点击
    }

    // 清除平铺着色器
    private void clearTileShader() {
        if (tileShader != null) {
            tileShader = null;
        }
        shaderMatrix.reset(); // 重置着色器矩阵
    }

    // 添加随机位置贴纸
    public void addStickerRandom(Bitmap bitmap) {
        // The limit is tested before the bitmap, so at 15 stickers the toast shows even for a null
        // or recycled bitmap.
        if (stickers.size() >= 15) {
            Toast.makeText(getContext(), "最多添加15个贴纸", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) return;
        StickerView sticker = new StickerView(getContext());
        // With range R, each offset falls in [-R, R) and the tilt in [-30, 30) degrees. At density
        // 3, R is 300 px, so a draw of 0.75 gives an x offset of 150 px.
        int range = dpToPx(100);

        // 生成随机的x, y偏移 [-range, +range] 范围内
        float randomX = random.nextFloat() * range * 2 - range;
        float randomY = random.nextFloat() * range * 2 - range;
        // 随机旋转角度（-30度到 +30度）
        float randomDegrees = random.nextFloat() * 60 - 30;
        // The offsets are measured from the canvas centre and applied later, in a runnable posted
        // by the sticker.
        sticker.setBitmapWithPlacement(bitmap, randomX, randomY, randomDegrees);

        sticker.setActionListener(stickerListener);
        // Every sticker spans the whole canvas, so its coordinates are canvas coordinates and
        // renderBitmap can draw its matrix unchanged.
        addView(sticker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickers.add(sticker);
        undoStack.push(new HistoryEntry(TYPE_ADD, sticker, new Matrix(sticker.getTransformMatrix())));
        redoStack.clear();
        setCurrentSelectedSticker(sticker);
    }

    // 添加贴纸
    public void addSticker(Bitmap bitmap) {
        if (stickers.size() >= 15) {
            Toast.makeText(getContext(), "最多添加15个贴纸", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) return;
        StickerView sticker = new StickerView(getContext());
        sticker.setBitmap(bitmap);
        sticker.setActionListener(stickerListener);
        addView(sticker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stickers.add(sticker);
        undoStack.push(new HistoryEntry(TYPE_ADD, sticker, new Matrix(sticker.getTransformMatrix())));
        redoStack.clear();
        setCurrentSelectedSticker(sticker);
    }

    // 将贴纸提到前面
    public void bringStickerToFront(StickerView sticker) {
        // Stickers not in the list are ignored. Only the child order changes, not the list order,
        // and child order is what drives drawing, hit-testing and export.
        if (stickers.contains(sticker))  {
            removeView(sticker);
            addView(sticker);
        }
    }

    // 清空画布
    public void clear() {
        // Drops stickers, selection and both history stacks. The views are detached without
        // recycling their bitmaps, and the background settings are kept.
        stickers.clear();
        removeAllViews();
        selectedSticker = null;
        undoStack.clear();
        redoStack.clear();
        System.gc();
        invalidate();
    }

    // 获取贴纸列表
    public List<StickerView> getSticker() {
        return stickers;
    }

    // 导出为位图
    public Bitmap exportBitmap(int scale) {
        return renderBitmap(scale, false);
    }

    // 渲染为位图
    public Bitmap renderBitmap(int scaleFactor, boolean withoutBackground) {
        // Returns null before layout has given the view a size. Otherwise the result is the view
        // size times scaleFactor, e.g. 540x960 at scale 2 gives 1080x1920.
        if (getWidth() == 0 || getHeight() == 0) return null;

        // 创建缩放后的位图
        float originalWidth = getWidth();
        float originalHeight = getHeight();
        Bitmap bitmap = Bitmap.createBitmap(
                Math.round(originalWidth * scaleFactor),
                Math.round(originalHeight * scaleFactor),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);

        // withoutBackground only suppresses colour fills: single-image and tile backgrounds are
        // still drawn when present, and any area left unpainted stays transparent.
        if (!withoutBackground) {
            canvas.drawColor(solidColor);
        }

        // 保存当前画布状态
        int saveCount = canvas.save();

        // 应用缩放因子
        canvas.scale(scaleFactor, scaleFactor);

        // 绘制背景
        switch (backgroundType) {
            case SOLID_COLOR:
                if (!withoutBackground) {
                    canvas.drawColor(solidColor);
                }
                break;
            case SINGLE_IMAGE:
                if (backgroundBitmap != null) {
                    Matrix bgMatrix = new Matrix();
                    // Centre-crop: the larger ratio makes the image cover both sides. A 1000x1000
                    // image on a 1080x1920 view gets scale max(1.08, 1.92) = 1.92, becomes
                    // 1920x1920 and is shifted by dx = -420, dy = 0.
                    float bgScale = Math.max(originalWidth / backgroundBitmap.getWidth(),
                            originalHeight / backgroundBitmap.getHeight());
                    float dx = (originalWidth - backgroundBitmap.getWidth() * bgScale) / 2;
                    float dy = (originalHeight - backgroundBitmap.getHeight() * bgScale) / 2;
                    bgMatrix.postScale(bgScale, bgScale);
                    bgMatrix.postTranslate(dx, dy);
                    canvas.drawBitmap(backgroundBitmap, bgMatrix, null);
                } else {
                    if (!withoutBackground) {
                        canvas.drawColor(Color.WHITE);
                    }
                }
                break;
            case TILE_IMAGE:
                // The shader's local matrix is in view pixels. The canvas scale above enlarges the
                // tiles by scaleFactor as well, so the exported pattern matches the screen.
                if (tileBitmap != null && !tileBitmap.isRecycled()) {
                    Paint paint = new Paint();
                    paint.setShader(tileShader);
                    canvas.drawRect(0, 0, originalWidth, originalHeight, paint);
                } else {
                    if (!withoutBackground) {
                        canvas.drawColor(Color.WHITE);
                    }
                }
                break;
        }

        // 绘制所有贴纸
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                StickerView s = (StickerView) child;
                Bitmap sBmp = s.getSrcBitmap();
                if (sBmp != null && !sBmp.isRecycled()) {
                    canvas.drawBitmap(sBmp, s.getTransformMatrix(), null);
                }
            }
        }

        canvas.restoreToCount(saveCount);
        return bitmap;
    }

    // 移除贴纸
    public void removeSticker(StickerView sticker) {
        // Acts only on stickers in the list. The sticker recycles its source bitmap, which is the
        // bitmap that was passed to addSticker, and its button icons.
        if (stickers.remove(sticker)) {
            removeView(sticker);
            sticker.recycleBitmaps();
            if (selectedSticker == sticker) {
                selectedSticker = null;
            }
        }
    }

    // 设置平铺背景
    public void setTileBackground(Bitmap bitmap, boolean ignoreRatio) {
        if (bitmap == null || bitmap.isRecycled()) return;

        clearTileShader();
        this.tileBitmap = bitmap;
        this.backgroundType = BackgroundType.TILE_IMAGE;

        // Switching to tiles recycles any single-image background, including a bitmap given
        // earlier to setBackgroundBitmap.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;

        // 创建平铺着色器
        tileShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderMatrix.reset();

        // 如果不忽略缩放比例，将平铺图的最长边缩放到100dp
        if (!ignoreRatio) {
            // The longer side is scaled to 100 dp: at density 3 (300 px), a 600x400 tile gets
            // scale 0.5 and repeats every 300x200 px.
            float scale = (float)dpToPx(100) / Math.max(tileBitmap.getWidth(), tileBitmap.getHeight());
            shaderMatrix.postScale(scale, scale);
        }

        tileShader.setLocalMatrix(shaderMatrix);
        invalidate();
    }

    // 视图从窗口分离时清理资源
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear() drops stickers and history; then both background bitmaps are recycled and the
        // tile shader is reset.
        clear();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
        if (tileBitmap != null && !tileBitmap.isRecycled()) {
            tileBitmap.recycle();
        }
        tileBitmap = null;
        clearTileShader();
    }

    // 绘制方法
    @Override
    protected void onDraw(Canvas canvas) {
        // Paints only the background at view size; the stickers are child views and draw
        // themselves afterwards.
        super.onDraw(canvas);

        // 绘制背景
        switch (backgroundType) {
            case SOLID_COLOR:
                canvas.drawColor(solidColor);
                break;
            case SINGLE_IMAGE:
                if (backgroundBitmap != null) {
                    // 计算居中显示的缩放比例
                    Matrix matrix = new Matrix();
                    float scale = Math.max((float) getWidth() / backgroundBitmap.getWidth(),
                            (float) getHeight() / backgroundBitmap.getHeight());

                    float dx = (getWidth() - backgroundBitmap.getWidth() * scale) / 2;
                    float dy = (getHeight() - backgroundBitmap.getHeight() * scale) / 2;

                    matrix.postScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    canvas.drawBitmap(backgroundBitmap, matrix, null);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                break;
            case TILE_IMAGE:
                // This path checks the shader, whereas renderBitmap checks the tile bitmap.
                if (tileShader != null) {
                    Paint paint = new Paint();
                    paint.setShader(tileShader);
                    canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                } else {
                    canvas.drawColor(Color.WHITE);
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A press that no sticker claims clears the selection and returns true, so the canvas
        // takes the whole gesture and no sticker sees it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (findStickerAt(ev.getX(), ev.getY()) == null) {
                setCurrentSelectedSticker(null);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    // 设置背景图片
    public void setBackgroundBitmap(Bitmap bitmap) {
        // Stores the bitmap as given. Only the shader is cleared, so tileBitmap stays assigned
        // until setTileBackground or detach replaces or recycles it.
        this.backgroundBitmap = bitmap;
        this.backgroundType = BackgroundType.SINGLE_IMAGE;
        clearTileShader();
        invalidate();
    }

    // 设置当前选中的贴纸
    public void setCurrentSelectedSticker(StickerView sticker) {
        // The old sticker is unflagged before the new one is flagged; passing null leaves nothing
        // selected.
        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = sticker;
        if (selectedSticker != null) {
            selectedSticker.setSelected(true);
        }
        invalidate();
    }

    // 设置纯色背景
    public void setSolidBackground(int color) {
        this.solidColor = color;
        this.backgroundType = BackgroundType.SOLID_COLOR;
        clearTileShader();
        invalidate();
    }
}
