package com.lcw.daodaopic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that previews a QQ photo-wall split: three square tiles a row, splitNum tiles in all
 * (6 gives two rows, 9 three), over the largest centred area of the shown image that fits them.
 */
public class QQSplitImageView extends AppCompatImageView {

    private static final int COLUMNS = 3;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int splitNum;

    public QQSplitImageView(Context context) {
        this(context, null);
    }

    public QQSplitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QQSplitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setSplitNum(int splitNum) {
        this.splitNum = splitNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rows = splitNum / COLUMNS;
        Drawable drawable = getDrawable();
        if (rows < 1 || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Where the image is drawn inside the view.
        RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        float cell = Math.min(shown.width() / COLUMNS, shown.height() / rows);
        float left = shown.centerX() - cell * COLUMNS / 2f;
        float top = shown.centerY() - cell * rows / 2f;
        float right = left + cell * COLUMNS;
        float bottom = top + cell * rows;
        canvas.drawRect(left, top, right, bottom, linePaint);
        for (int c = 1; c < COLUMNS; c++) {
            canvas.drawLine(left + c * cell, top, left + c * cell, bottom, linePaint);
        }
        for (int r = 1; r < rows; r++) {
            canvas.drawLine(left, top + r * cell, right, top + r * cell, linePaint);
        }
    }
}
