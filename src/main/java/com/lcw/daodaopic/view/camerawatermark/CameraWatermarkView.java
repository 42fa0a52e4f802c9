/*
 * Renders a watermark layout into an off-screen bitmap and draws it as a draggable overlay kept
 * inside the area where an anchor ImageView actually shows its picture. The layout is inflated,
 * measured without constraints and drawn into watermarkBitmap at construction and again on each
 * non-null bindData. attachTo registers a layout listener that recomputes that picture area
 * (imageBounds) and moves the watermark to its bottom-left corner. Until then, drawing, dragging
 * and the relative params all stay inactive. Drags shift offsetX/offsetY, and
 * getRelativeWatermarkParams turns position and content size into fractions of the picture area.
 */
package com.lcw.daodaopic.view.camerawatermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcw.daodaopic.R;

/*
 * 相机模式的水印
 */
public class CameraWatermarkView extends View {
    private ImageView anchorImage; // 锚点ImageView，用于计算相对位置
    private View contentView; // 展示的布局
    private WatermarkData watermarkData; // 水印数据

    // 内容View的显示宽高
    private float contentWidth;
    /**
     * Measured layout size in pixels, set by measureView and used as the bitmap size, the drag hit
     * box and the clamp margin.
     */
    private float contentHeight;

    // 偏移量
    private float offsetX = 0f;
    /**
     * Top-left of the watermark, compared directly with imageBounds, so both are treated as one
     * coordinate space.
     */
    private float offsetY = 0f;

    // 指针拖动起点
    private boolean dragging = false;
    /**
     * Finger position of the previous event, so each ACTION_MOVE applies only the step since then.
     */
    private float lastTouchX = 0f;
    private float lastTouchY = 0f;

    // 预绘制的位图
    private Bitmap watermarkBitmap;

    // 锚点ImageView的边界
    private Rect imageBounds = new Rect();

    // 最终返回相对位置的类，记录 比例和宽高值
    public static class RelativeWatermarkParams {
        public float relativeLeft;   // 相对左边距
        public float relativeTop;    // 相对上边距
        public float relativeWidth;  // 相对宽度
        public float relativeHeight; // 相对高度

        public RelativeWatermarkParams(float relativeLeft, float relativeTop,
                                       float relativeWidth, float relativeHeight) {
            this.relativeLeft = relativeLeft;
            this.relativeTop = relativeTop;
            this.relativeWidth = relativeWidth;
            this.relativeHeight = relativeHeight;
        }
    }

    public CameraWatermarkView(Context context) {
        super(context);
        initView();
    }

    public CameraWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor, so a bitmap exists before any data is bound; with a null parent
     * the root layout params are ignored and the size comes only from measureView.
     */
    private void initView() {
        // 加载布局
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.camera_watermark_view, null);

        // 手动测量和布局
        measureView(contentView);

        // 创建预绘制的Bitmap
        renderBitmap();

        // 应用渐变色到文本
        applyTextGradient();
    }

    /**
     * 应用渐变色到文本
     */
    private void applyTextGradient() {
        TextView tvLocation = contentView.findViewById(R.id.tvLocation);

        // 创建渐变 Shader
        float textWidth = tvLocation.getTextSize() * 4;

        // The gradient spans four times the text size from x 0; with CLAMP, text beyond that stays
        // white.
        Shader textShader = new LinearGradient(
                0, 0,                                              // 起点坐标
                textWidth, 0,                          // 终点坐标
                new int[]{
                        Color.parseColor("#E0F7FA"),
                        Color.WHITE
                },
                null,                                              // 颜色位置（null=均匀分布）
                Shader.TileMode.CLAMP                              // 超出范围时的渲染模式
        );

        // 应用到 TextView 的 Paint
        tvLocation.getPaint().setShader(textShader);
    }

    /**
     * 绑定数据
     */
    public void bindData(WatermarkData watermarkData) {
        // Stored even when null, but the text and bitmap then keep their earlier content.
        this.watermarkData = watermarkData;
        if (watermarkData != null && contentView != null) {
            TextView tvLocation = contentView.findViewById(R.id.tvLocation);
            TextView tvTime = contentView.findViewById(R.id.tvTime);
            TextView tvDate = contentView.findViewById(R.id.tvDate);
            TextView tvAddress = contentView.findViewById(R.id.tvAddress);

            tvLocation.setText(watermarkData.getLocation());
            tvTime.setText(watermarkData.getTime());
            tvDate.setText(watermarkData.getDate());
            tvAddress.setText(watermarkData.getAddress());

            // 文本变化后重新测量布局
            measureView(contentView);

            // 数据绑定后，需要重新渲染Bitmap
            renderBitmap();
            // 触发重绘
            invalidate();
        }
    }

    /**
     * 测量视图宽高
     */
    private void measureView(View view) {
        // 测量宽高
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the layout take the size its content wants, since no parent constrains
        // it.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Layout must follow measure, otherwise the children have no positions when drawn into the
        // bitmap.
        view.measure(widthSpec, heightSpec);

        // 布局
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // 保存实际显示宽高
        contentWidth = view.getMeasuredWidth();
        contentHeight = view.getMeasuredHeight();
    }

    /**
     * 绘制到预渲染的Bitmap
     */
    private void renderBitmap() {
        if (contentView == null) return;

        // 回收尚未回收的旧位图
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            // Recycling here makes any bitmap obtained earlier from getWatermarkBitmap unusable
            // after the next bindData.
            watermarkBitmap.recycle();
        }

        // 创建位图
        watermarkBitmap = Bitmap.createBitmap((int) contentWidth, (int) contentHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(watermarkBitmap);

        // 绘制布局到Bitmap
        contentView.draw(bitmapCanvas);
    }

    /**
     * 绑定锚点ImageView
     */
    public void attachTo(ImageView imageView) {
        // Each call adds another listener and none is removed here.
        this.anchorImage = imageView;

        // 监听ImageView布局变化
        imageView.addOnLayoutChangeListener((v, left, top, right, bottom,
                                             oldLeft, oldTop, oldRight, oldBottom) -> {
            updateImageBounds();
            // Each layout callback puts the watermark back at the bottom-left corner, discarding
            // any drag.
            resetPosition();
        });
    }

    /**
     * @return 水印相对于图片容器的 宽高比例（相对值）
     **/
    public RelativeWatermarkParams getRelativeWatermarkParams() {
        // An empty area yields all zeros, which also avoids dividing by zero.
        if (imageBounds.isEmpty()) {
            return new RelativeWatermarkParams(0f, 0f, 0f, 0f);
        }

        // 计算相对比例（基于图片容器的比例）
        float left = (offsetX - imageBounds.left) / (float) imageBounds.width();
        // Example: bounds (0,150,1000,650), offset (100,530), content 300x100 give left 0.1, top
        // 0.76, width 0.3, height 0.2.
        float top = (offsetY - imageBounds.top) / (float) imageBounds.height();
        float relWidth = contentWidth / (float) imageBounds.width();  // 直接计算宽度占比
        float relHeight = contentHeight / (float) imageBounds.height(); // 直接计算高度占比

        return new RelativeWatermarkParams(left, top, relWidth, relHeight);
    }

    /**
     * 更新锚点ImageView的实际绘制区域
     */
    private void updateImageBounds() {
        if (anchorImage == null || anchorImage.getDrawable() == null) return;

        // 获取ImageView尺寸
        int viewWidth = anchorImage.getWidth() - anchorImage.getPaddingLeft() - anchorImage.getPaddingRight();
        int viewHeight = anchorImage.getHeight() - anchorImage.getPaddingTop() - anchorImage.getPaddingBottom();

        // 获取Drawable固有尺寸
        int drawableWidth = anchorImage.getDrawable().getIntrinsicWidth();
        int drawableHeight = anchorImage.getDrawable().getIntrinsicHeight();

        // A zero-size view or drawable leaves the previous bounds in use.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth == 0 || drawableHeight == 0) {
            return;
        }

        // 计算缩放比例（适应模式）
        float scale = Math.min(
                (float) viewWidth / drawableWidth,
                (float) viewHeight / drawableHeight
        );

        // The smaller ratio fits the whole drawable inside the padded area at its aspect ratio,
        // enlarging or shrinking; area 1000x800 and drawable 2000x1000 give scale 0.5 and a
        // 1000x500 picture.
        int scaledWidth = Math.round(drawableWidth * scale);
        int scaledHeight = Math.round(drawableHeight * scale);

        // 计算居中偏移
        int horizontalPadding = (viewWidth - scaledWidth) / 2;
        // Leftover space is split evenly: the 300 px vertical gap becomes 150 above and below, so
        // bounds are (0,150,1000,650) before padding.
        int verticalPadding = (viewHeight - scaledHeight) / 2;

        int left = horizontalPadding + anchorImage.getPaddingLeft();
        int top = verticalPadding + anchorImage.getPaddingTop();

        imageBounds.set(
                left,
                top,
                left + scaledWidth,
                top + scaledHeight
        );
    }

    /**
     * 重置水印位置到图片底部左侧
     */
    private void resetPosition() {
        if (imageBounds.isEmpty()) return;

        // 计算左下角位置（距离图片边缘10dp）
        float padding = dpToPx(10);
        offsetX = imageBounds.left + padding;
        // Example: at density 2 the margin is 20 px; bottom 650 and content height 100 give
        // offsetY 530.
        offsetY = imageBounds.bottom - contentHeight - padding;

        // 确保在合法范围内
        offsetX = clampX(offsetX);
        // Clamping handles a picture smaller than the content plus margin.
        offsetY = clampY(offsetY);
        invalidate();
    }

    // region 工具方法 --------------------------------------------------------

    private float clampX(float x) {

        if (imageBounds.isEmpty()) {
            return x;
        }
        float minX = imageBounds.left;
        // The right limit leaves room for the full width: bounds 0 to 1000 with width 300 allow
        // 0..700, so 850 becomes 700.
        float maxX = imageBounds.right - contentWidth;
        // Content wider than the picture collapses the range to minX, pinning the watermark to the
        // left edge.
        maxX = maxX < minX ? minX : maxX;
        return Math.max(minX, Math.min(maxX, x));
    }

    private float clampY(float y) {
        if (imageBounds.isEmpty()) {
            return y;
        }
        float minY = imageBounds.top;
        // Same rule vertically: a watermark taller than the picture is pinned to its top.
        float maxY = imageBounds.bottom - contentHeight;
        maxY = maxY < minY ? minY : maxY;
        return Math.max(minY, Math.min(maxY, y));
    }

    // 工具方法
    private float dpToPx(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    // endregion

    /**
     * 获取水印的bitmap数据
     */
    public Bitmap getWatermarkBitmap() {
        // Re-renders after releaseBitmap, so callers get the current content instead of null.
        if (watermarkBitmap == null || watermarkBitmap.isRecycled()) {
            renderBitmap();
        }
        return watermarkBitmap;
    }

    /**
     * 获取当前绑定的水印数据
     */
    public WatermarkData getCameraWatermarkData() {
        return watermarkData;
    }

    /**
     * 释放bitmap资源
     */
    public void releaseBitmap() {
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
            // Nulled so onDraw skips drawing and getWatermarkBitmap renders again.
            watermarkBitmap = null;
        }
    }

    // region onDraw & onTouchEvent

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 如果Bitmap为空，或者图片绑定框的大小为0，即没有图片显示的对应区域框，则不绘制
        if (watermarkBitmap == null || imageBounds.isEmpty()) return;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 绘制预渲染的Bitmap
        canvas.drawBitmap(watermarkBitmap, offsetX, offsetY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass on until attachTo has produced a picture area.
        if (anchorImage == null || imageBounds.isEmpty()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only on a touch hitting both watermark and picture; returning true
                // claims the gesture so later MOVE events arrive here.
                if (isInsideWatermark(event.getX(), event.getY()) && isInsideImage(event.getX(), event.getY())) {
                    dragging = true;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // lastTouch is updated even when clamping stopped the move, so after hitting
                    // an edge a reversal of direction moves the watermark at once.
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;

                    // 更新位置
                    offsetX = clampX(offsetX + dx);
                    offsetY = clampY(offsetY + dy);

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    invalidate();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 检查触摸点是否在水印内部区域
     */
    private boolean isInsideWatermark(float x, float y) {
        if (watermarkBitmap == null) return false;

        float right = offsetX + contentWidth;
        float bottom = offsetY + contentHeight;

        // Edges are inclusive, and the box uses the measured size, which matches the bitmap up to
        // int truncation.
        return x >= offsetX && x <= right &&
                y >= offsetY && y <= bottom;
    }

    /**
     * 检查触摸点是否在图片实际显示区域内
     */
    private boolean isInsideImage(float x, float y) {
        // Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
        return imageBounds.contains((int) x, (int) y);
    }

    // endregion

}
