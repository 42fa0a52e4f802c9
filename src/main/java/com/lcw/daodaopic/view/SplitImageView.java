/*
 * Draws evenly spaced white grid lines over the image that the superclass has already drawn. The
 * number of rows and columns comes from an ImageSplitter, which starts as a DefaultImageSplitter.
 * setImageSplitter swaps the splitter and asks for a redraw, and a null splitter leaves only the
 * image.
 */
package com.lcw.daodaopic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import split.DefaultImageSplitter;
import split.ImageSplitter;

public class SplitImageView extends AppCompatImageView {

    private Paint paint;
    private ImageSplitter splitter;

    public SplitImageView(Context context) {
        this(context, null);
    }

    public SplitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The stroke width also sets how far each line is shifted, by half of it, so with 8 each
        // line moves 4 px.
        paint.setStrokeWidth(8);
        paint.setColor(Color.WHITE);

        splitter = new DefaultImageSplitter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (splitter == null) {
            return;
        }

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int row = splitter.getRowCount();
        int col = splitter.getColumnCount();

        // 按行列数绘制分割线
        int rows = row - 1;
        // A single row gives rows of 0, so no horizontal line is drawn.
        if (rows != 0) {
            // Integer division, so for h = 900 and row = 3, rowItem is 300 and lines are centred
            // at y = 296 and 596. Each line then spans the 8 px just before its boundary.
            int rowItem = h / row;
            for (int m = 0; m < rows; m++) {
                canvas.drawLine(0, (m + 1) * rowItem - paint.getStrokeWidth() / 2, w, (m + 1) * rowItem - paint.getStrokeWidth() / 2, paint);
            }
        }

        int cols = col - 1;
        if (cols != 0) {
            // Same as the rows, e.g. w = 1000 and col = 4 gives colItem 250 and lines at x = 246,
            // 496 and 746.
            int colItem = w / col;
            for (int n = 0; n < cols; n++) {
                canvas.drawLine((n + 1) * colItem - paint.getStrokeWidth() / 2, 0, (n + 1) * colItem - paint.getStrokeWidth() / 2, h, paint);
            }
        }
    }

    public void setImageSplitter(ImageSplitter splitter) {
        this.splitter = splitter;
        invalidate();
    }
}
