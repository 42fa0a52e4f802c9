/*
 * Full-size view that draws one sticker bitmap through transformMatrix. While selected, it also
 * draws a border, a delete button at the top-left corner and a scale/rotate button at the
 * bottom-right. The bitmap's corners in basePoints are mapped through the matrix into
 * mappedPoints, which every hit test and button position reads. onTouchEvent runs a small state
 * machine: a press picks delete, control-button or drag mode, and a second finger can switch to
 * zoom. Each move rebuilds the matrix from savedMatrix taken at gesture start, then keepInView
 * pulls the centre back.
 */
package com.lcw.daodaopic.view.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.king.app.dialog.R;
import com.lcw.daodaopic.MApplication;

// 贴纸视图 - 表示画布上的单个可编辑贴纸
public class StickerView extends View {

    // 贴纸事件回调接口
    public interface StickerActionListener {
        // 当按下贴纸时调用
        void onStickerTouchDown(StickerView sticker);
        // 请求删除贴纸时调用
        void onDeleteRequested(StickerView sticker);
    }

    // 画布事件回调接口
    private StickerActionListener actionListener;
    // 源位图 - 贴纸的原始图片
    private Bitmap sourceBitmap;
    // 变换矩阵 - 贴纸位置/旋转/缩放
    private final Matrix transformMatrix = new Matrix();
    // 保存的矩阵 - 用于操作过程中
    private final Matrix savedMatrix = new Matrix();
    // 贴纸四个角点的坐标
    private final float[] basePoints = new float[8];     // 位图原始角点坐标
    /**
     * Both arrays hold x,y pairs in the order top-left, top-right, bottom-right, bottom-left, so
     * indices 0-1 are the delete corner and 4-5 the control corner.
     */
    private final float[] mappedPoints = new float[8];   // 映射后的屏幕坐标

    // 触摸模式常量
    private static final int NONE = 0;           // 无操作
    private static final int DRAG = 1;           // 拖动模式
    private static final int ZOOM = 2;           // 缩放/旋转模式
    private static final int SCALE_ROTATE = 3;   // 缩放旋转模式（控制点）
    private static final int DELETE = 4;         // 删除模式
    /**
     * Set on ACTION_DOWN or on a second-pointer down, and reset to NONE when any pointer lifts.
     */
    private int touchMode = NONE;  // 当前触摸模式
    // 触摸按下和中心点位置
    private final PointF touchDownPoint = new PointF();  // 触摸按下点
    /**
     * Pivot for scale and rotation: the sticker centre for the control button, the two-finger
     * midpoint at zoom start.
     */
    private final PointF centerPoint = new PointF();     // 操作中心点
    // 操作状态变量
    private float startSpread = 0f;  // 初始距离（用于缩放）
    /**
     * Baselines taken at gesture start: each move divides its new distance by startSpread and
     * subtracts startAngle from its new angle.
     */
    private float startAngle = 0f;   // 初始角度（用于旋转）

    private final long stickerId;  // 贴纸ID
    /**
     * Scaled slop in pixels, used to tell a tap on the delete button from a drag that starts
     * there.
     */
    private final int touchSlop;   // 触摸滑动阈值（像素）
    private Bitmap deleteButtonBitmap;  // 删除按钮图标
    private Bitmap controlButtonBitmap; // 控制按钮图标（缩放/旋转）
    private boolean selected = false;   // 是否被选中

    // 构造函数
    public StickerView(Context context) {
        super(context);
        // Millisecond creation time; the attribute constructor below uses System.nanoTime instead.
        this.stickerId = System.currentTimeMillis(); // 以创建时间作为ID
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // 获取触摸阈值

        // 加载删除和控制按钮资源
        this.deleteButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stickerview_close);
        this.controlButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stickerview_control);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.stickerId = System.nanoTime();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.deleteButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stickerview_close);
        this.controlButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stickerview_control);
    }

    /**
     * 限制贴纸中心点的范围，避免贴纸被移出画布太远
     */
    private void keepInView() {
        // 获取当前贴纸的四个角点在画布上的坐标
        transformMatrix.mapPoints(mappedPoints, basePoints);

        // 计算中心点（贴纸中心 = 对角点平均值）
        PointF center = getStickerCenter();

        // 获取视图尺寸（贴纸视图铺满画布）
        float screenWidth = getWidth();
        float screenHeight = getHeight();

        // 贴纸宽度（上边长）
        float width = distance(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3]);

        // 贴纸高度（左边长）
        float height = distance(mappedPoints[0], mappedPoints[1], mappedPoints[6], mappedPoints[7]);

        // 中心点最多可超出画布边界0.7倍贴纸宽高
        float marginX = width * 0.7f;
        // The centre may leave the view by up to 0.7 of the sticker's mapped edge lengths, which
        // include the current scale. For a 200x100 sticker on a 1080-wide view, centre x must stay
        // in [-140, 1220]; at 1300 it is pulled back by -80.
        float marginY = height * 0.7f;

        // 边界
        float leftBoundary = -marginX;
        float rightBoundary = screenWidth + marginX;
        float topBoundary = -marginY;
        float bottomBoundary = screenHeight + marginY;

        // 计算需要移动的距离
        float deltaX = 0, deltaY = 0;
        // Each axis is corrected on its own, and at most one boundary per axis can apply, because
        // marginX and marginY are never negative.
        if (center.x < leftBoundary) deltaX = leftBoundary - center.x;
        if (center.x > rightBoundary) deltaX = rightBoundary - center.x;
        if (center.y < topBoundary) deltaY = topBoundary - center.y;
        if (center.y > bottomBoundary) deltaY = bottomBoundary - center.y;

        // 移动贴纸到可视区域
        if (Math.abs(deltaX) > 0.1f || Math.abs(deltaY) > 0.1f) {
            // The threshold skips tiny float differences. The correction is post-applied, so it
            // shifts the sticker after all other transforms.
            transformMatrix.postTranslate(deltaX, deltaY);
        }
    }

    // 绘制删除按钮
    private void drawDeleteButton(Canvas canvas) {
        // Centred on the mapped top-left corner and drawn unrotated. Without an icon, a red circle
        // of radius 32 px with a white X is drawn instead.
        float x = mappedPoints[0];  // 左上角坐标X
        float y = mappedPoints[1];  // 左上角坐标Y

        if (deleteButtonBitmap != null) {
            // 使用删除按钮图标
            float left = x - deleteButtonBitmap.getWidth() / 2f;
            float top = y - deleteButtonBitmap.getHeight() / 2f;
            Paint p = new Paint();
            p.setAntiAlias(true);
            canvas.drawBitmap(deleteButtonBitmap, left, top, p);
        } else {
            // 绘制红色圆形和白色X作为删除按钮
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.RED);
            p.setAntiAlias(true);
            canvas.drawCircle(x, y, 32f, p);

            p = new Paint();
            p.setColor(Color.WHITE);
            p.setStrokeWidth(3f);
            p.setAntiAlias(true);
            canvas.drawLine(x - 16, y - 16, x + 16, y + 16, p);
            canvas.drawLine(x + 16, y - 16, x - 16, y + 16, p);
        }
    }

    // 绘制控制按钮（用于缩放/旋转）
    private void drawControlButton(Canvas canvas) {
        // Centred on the mapped bottom-right corner; the white-circle fallback has radius 20 px.
        float x = mappedPoints[4];  // 右下角坐标X
        float y = mappedPoints[5];  // 右下角坐标Y

        if (controlButtonBitmap != null) {
            // 使用控制按钮图标
            float left = x - controlButtonBitmap.getWidth() / 2f;
            float top = y - controlButtonBitmap.getHeight() / 2f;
            Paint p = new Paint();
            p.setAntiAlias(true);
            canvas.drawBitmap(controlButtonBitmap, left, top, p);
        } else {
            // 绘制白色圆形作为控制按钮
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            canvas.drawCircle(x, y, 20f, p);
        }
    }

    // 工具方法：计算两点间距离
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // 计算两点连线的角度（度）
    private float angle(float x1, float y1, float x2, float y2) {
        // Angle in degrees, between -180 and 180, of the vector from (x2, y2) to (x1, y1). Both
        // callers pass the centre first and subtract two such angles, so only the difference
        // matters.
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.toDegrees(Math.atan2(dy, dx));  // 转换为角度
    }

    // 计算两个触摸点之间的距离（多点触控）
    private float pointerSpread(MotionEvent event) {
        // Uses pointer indices 0 and 1 only; any further fingers are ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 获取贴纸中心点
    private PointF getStickerCenter() {
        // Midpoint of the top-left/bottom-right diagonal. An affine transform keeps the rectangle
        // a parallelogram, whose diagonals bisect each other, so this is the true centre under any
        // scale, rotation or skew.
        return new PointF((mappedPoints[0] + mappedPoints[4]) / 2,
                (mappedPoints[1] + mappedPoints[5]) / 2);
    }

    // 获取多点触控的中点
    private void midPoint(MotionEvent event, PointF point) {
        point.set((event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2);
    }

    // 计算两个触摸点连线的角度（多点触控）
    private float pointerAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);  // 转换为角度
    }

    // 判断点是否在多边形内（贴纸边界）
    private boolean containsPoint(float x, float y) {
        // 使用射线法判断点是否在多边形内
        boolean inside = false;
        // Even-odd ray test over the four mapped corners, which works for the rotated quad: each
        // edge crossed by a horizontal ray running right from (x, y) toggles inside.
        int corners = 4;
        int j = corners - 1;

        for (int i = 0; i < corners; i++) {
            // The && short-circuits, so the division runs only when the edge's two end y values
            // differ and its denominator is non-zero.
            if (((mappedPoints[i * 2 + 1] > y) != (mappedPoints[j * 2 + 1] > y)) &&
                    (x < (mappedPoints[j * 2] - mappedPoints[i * 2]) *
                            (y - mappedPoints[i * 2 + 1]) /
                            (mappedPoints[j * 2 + 1] - mappedPoints[i * 2 + 1]) +
                            mappedPoints[i * 2])) {
                inside = !inside;  // 奇偶规则判断
            }
            j = i;
        }
        return inside;
    }

    // 居中放置位图
    private void centerBitmap(Bitmap bitmap) {
        // Runs from a posted runnable, so it reads the view size at that later time; the
        // translation is added to whatever matrix is current.
        float offsetX = (getWidth() - bitmap.getWidth()) / 2f;
        float offsetY = (getHeight() - bitmap.getHeight()) / 2f;
        transformMatrix.postTranslate(offsetX, offsetY);
        invalidate();
    }

    // 放置位图并执行变换
    private void placeBitmap(Bitmap bitmap, float offsetX, float offsetY, float rotation) {
        // Centres the bitmap, shifts it, then rotates it about its shifted centre. View 1080x1920,
        // bitmap 200x100, offset (50, -30): origin (440, 910), pivot (590, 930).
        float originX = (getWidth() - bitmap.getWidth()) / 2f;
        float originY = (getHeight() - bitmap.getHeight()) / 2f;
        transformMatrix.postTranslate(originX, originY);
        transformMatrix.postTranslate(offsetX, offsetY);
        if (rotation != 0f) {
            float cx = originX + offsetX + bitmap.getWidth() / 2f;
            float cy = originY + offsetY + bitmap.getHeight() / 2f;
            transformMatrix.postRotate(rotation, cx, cy);
        }
        invalidate();
    }
    public Bitmap getSrcBitmap() { return sourceBitmap; }

    public long getStickerId() { return stickerId; }

    /**
     * Returns a copy, so history entries and renderBitmap cannot change the live matrix through
     * it.
     */
    public Matrix getTransformMatrix() {
        return new Matrix(transformMatrix);
    }
    @Override
    public boolean isSelected() { return selected; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) return;
        // 绘制贴纸
        canvas.drawBitmap(sourceBitmap, transformMatrix, null);
        // 只有选中时才绘制选择框和按钮
        if (selected) {
            // Refreshed here because the border and both buttons read mappedPoints.
            transformMatrix.mapPoints(mappedPoints, basePoints);
            drawBorder(canvas);        // 边框
            drawDeleteButton(canvas);  // 删除按钮
            drawControlButton(canvas); // 控制按钮
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) return super.onTouchEvent(event);

        int action = event.getActionMasked();
        // Corners are remapped on every event, so hit tests see the matrix as changed by earlier
        // moves.
        transformMatrix.mapPoints(mappedPoints, basePoints);
        PointF center = getStickerCenter();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The listener runs before any hit test, so it fires for every press this view
                // receives, including ones that end up returning false.
                if (actionListener != null) actionListener.onStickerTouchDown(this);
                // 检查点击了哪个区域
                // 检查是否点击了删除按钮
                if (isNearPoint(event.getX(), event.getY(), mappedPoints[0], mappedPoints[1], 48f)) {
                    touchMode = DELETE;
                    touchDownPoint.set(event.getX(), event.getY());
                    return true;
                }
                // 检查是否点击了控制按钮（缩放/旋转）
                else if (isNearPoint(event.getX(), event.getY(), mappedPoints[4], mappedPoints[5], 50f)) {
                    // Tested only after the delete corner, so where the 48 px and 50 px circles
                    // overlap on a small sticker, the delete button wins.
                    touchMode = SCALE_ROTATE;
                    savedMatrix.set(transformMatrix);
                    centerPoint.set(center);
                    // 计算初始状态（距离和角度）
                    touchDownPoint.set(event.getX(), event.getY());
                    // The finger's distance and angle from the sticker centre at press time are
                    // the baselines for this gesture.
                    startSpread = distance(centerPoint.x, centerPoint.y, event.getX(), event.getY());
                    startAngle = angle(centerPoint.x, centerPoint.y, event.getX(), event.getY());
                    return true;
                }
                // 检查是否点击了贴纸本身（拖动）
                else if (containsPoint(event.getX(), event.getY())) {
                    // The press is inside the quad but away from both buttons; savedMatrix and the
                    // press point are the base for every move.
                    touchMode = DRAG;
                    savedMatrix.set(transformMatrix);
                    touchDownPoint.set(event.getX(), event.getY());
                    return true;
                }
                // Returning false declines the gesture, so this view receives none of its later
                // events.
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                // 多点触控，进入缩放/旋转模式
                if (event.getPointerCount() == 2 && (touchMode == NONE || touchMode == DRAG)) {
                    touchMode = ZOOM;
                    savedMatrix.set(transformMatrix);
                    startSpread = pointerSpread(event);
                    startAngle = pointerAngle(event);
                    midPoint(event, centerPoint);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // 删除模式 - 检查移动距离
                if (touchMode == DELETE) {
                    // Moving past touchSlop turns the delete press into a drag. The press point is
                    // kept, so the first drag frame applies the whole distance moved so far.
                    float dx = event.getX() - touchDownPoint.x;
                    float dy = event.getY() - touchDownPoint.y;
                    if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                        touchMode = DRAG;
                        savedMatrix.set(transformMatrix);
                    }
                    return true;
                }

                // 拖动模式 - 移动贴纸
                if (touchMode == DRAG) {
                    // Each move restarts from savedMatrix and applies the total offset since the
                    // press, so errors do not add up across events.
                    transformMatrix.set(savedMatrix);
                    float offsetX = event.getX() - touchDownPoint.x;
                    float offsetY = event.getY() - touchDownPoint.y;
                    transformMatrix.postTranslate(offsetX, offsetY);
                    keepInView();  // 确保贴纸在画布内
                    invalidate();
                    return true;
                }
                // 缩放旋转模式 - 双指操作
                else if (touchMode == ZOOM && event.getPointerCount() == 2) {
                    // Scale and rotation are relative to the gesture start, and scale is clamped
                    // to 0.2x-5x: fingers going from 200 px to 300 px apart give 1.5. Both pivot
                    // on the start midpoint, and the final translate makes the sticker follow the
                    // current midpoint.
                    transformMatrix.set(savedMatrix);
                    float spread = pointerSpread(event);
                    float angle = pointerAngle(event);
                    PointF mid = new PointF();
                    midPoint(event, mid);

                    // 计算缩放比例 (限制在0.2x~5x范围)
                    float scale = Math.max(0.2f, Math.min(spread / startSpread, 5.0f));
                    float rotation = angle - startAngle;

                    // 应用缩放和旋转
                    transformMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
                    transformMatrix.postRotate(rotation, centerPoint.x, centerPoint.y);
                    transformMatrix.postTranslate(mid.x - centerPoint.x, mid.y - centerPoint.y);

                    keepInView();
                    invalidate();
                    return true;
                }
                // 单指控制按钮 - 缩放旋转
                else if (touchMode == SCALE_ROTATE) {
                    // Like two-finger zoom, but it uses the finger's distance and angle from the
                    // sticker centre and applies no translate, so the centre stays put unless
                    // keepInView moves it.
                    transformMatrix.set(savedMatrix);
                    float dist = distance(centerPoint.x, centerPoint.y, event.getX(), event.getY());
                    float currentAngle = angle(centerPoint.x, centerPoint.y, event.getX(), event.getY());

                    float scale = Math.max(0.2f, Math.min(dist / startSpread, 5.0f));
                    float rotation = currentAngle - startAngle;

                    transformMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
                    transformMatrix.postRotate(rotation, centerPoint.x, centerPoint.y);

                    keepInView();
                    invalidate();
                }
                // Moves in any other mode are consumed but change nothing.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // 删除模式 - 如果移动距离小于阈值，触发删除回调
                if (touchMode == DELETE) {
                    // The delete callback fires only if the finger lifts within touchSlop of the
                    // press point.
                    float dx = event.getX() - touchDownPoint.x;
                    float dy = event.getY() - touchDownPoint.y;
                    if (Math.sqrt(dx * dx + dy * dy) <= touchSlop && actionListener != null) {
                        actionListener.onDeleteRequested(this);
                    }
                }
                // Also runs on ACTION_POINTER_UP, so lifting one of two fingers ends the gesture,
                // and the remaining finger does nothing until a new press.
                touchMode = NONE;
                return true;

            default:
                return true;
        }
    }
    // 检查点是否在指定半径内
    private boolean isNearPoint(float x, float y, float px, float py, float radius) {
        // Compares squared distances, so no square root is needed.
        float dx = x - px;
        float dy = y - py;
        return dx * dx + dy * dy <= radius * radius;
    }

    // 绘制四条边框线
    private void drawBorder(Canvas canvas) {
        // Uses the application's accent colour; the four lines join the mapped corners in order,
        // so the border rotates with the sticker.
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5f);
        p.setColor(MApplication.getInstance().getColor(R.color.colorAccent));  // 使用主题色
        p.setAntiAlias(true);

        // 连接四个角点绘制边框
        canvas.drawLine(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3], p);
        canvas.drawLine(mappedPoints[2], mappedPoints[3], mappedPoints[4], mappedPoints[5], p);
        canvas.drawLine(mappedPoints[4], mappedPoints[5], mappedPoints[6], mappedPoints[7], p);
        canvas.drawLine(mappedPoints[6], mappedPoints[7], mappedPoints[0], mappedPoints[1], p);
    }
    // 回收资源
    public void recycleBitmaps() {
        // Recycles the source bitmap as well as both icons, so the bitmap handed to setBitmap
        // becomes unusable. Each field is nulled, so onDraw and onTouchEvent then treat the view
        // as empty.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        if (deleteButtonBitmap != null && !deleteButtonBitmap.isRecycled()) {
            deleteButtonBitmap.recycle();
        }
        deleteButtonBitmap = null;
        if (controlButtonBitmap != null && !controlButtonBitmap.isRecycled()) {
            controlButtonBitmap.recycle();
        }
        controlButtonBitmap = null;
    }

    // 在指定位置放置贴纸（带变换）
    public void setBitmapWithPlacement(Bitmap bitmap, float x, float y, float angle) {
        // The bitmap must be non-null. Its corners are stored at once, but placement is posted, so
        // it runs after this returns and uses the view size at that time.
        sourceBitmap = bitmap;

        // 设置基础坐标（贴纸位图的四个角）
        basePoints[0] = 0;                         // 左上 x
        basePoints[1] = 0;                         // 左上 y
        basePoints[2] = bitmap.getWidth();         // 右上 x
        basePoints[3] = 0;                         // 右上 y
        basePoints[4] = bitmap.getWidth();         // 右下 x
        basePoints[5] = bitmap.getHeight();        // 右下 y
        basePoints[6] = 0;                         // 左下 x
        basePoints[7] = bitmap.getHeight();        // 左下 y
        post(() -> placeBitmap(bitmap, x, y, angle));
    }
    // 设置画布事件监听器
    public void setActionListener(StickerActionListener listener) {
        this.actionListener = listener;
    }

    // 设置贴纸位图
    public void setBitmap(Bitmap bitmap) {
        // Same corner setup as setBitmapWithPlacement, then a posted centring with no offset or
        // tilt.
        this.sourceBitmap = bitmap;

        // 设置基础坐标（贴纸位图的四个角）
        basePoints[0] = 0;                         // 左上 x
        basePoints[1] = 0;                         // 左上 y
        basePoints[2] = bitmap.getWidth();         // 右上 x
        basePoints[3] = 0;                         // 右上 y
        basePoints[4] = bitmap.getWidth();         // 右下 x
        basePoints[5] = bitmap.getHeight();        // 右下 y
        basePoints[6] = 0;                         // 左下 x
        basePoints[7] = bitmap.getHeight();        // 左下 y
        post(() -> centerBitmap(bitmap));
    }

    // 设置控制按钮图标
    public void setControlButtonBitmap(Bitmap bitmap) {
        // Replaces the icon without recycling the old one; null switches to the drawn fallback.
        this.controlButtonBitmap = bitmap;
        invalidate();
    }
    // 设置删除按钮图标
    public void setDeleteButtonBitmap(Bitmap bitmap) {
        this.deleteButtonBitmap = bitmap;
        invalidate();
    }

    // 设置贴纸选中状态
    @Override
    public void setSelected(boolean selected) {
        // Keeps its own flag instead of View's selected state, and redraws only on a real change.
        if (this.selected != selected) {
            this.selected = selected;
            invalidate();
        }
    }
}
