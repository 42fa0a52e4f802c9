package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.palette.graphics.Palette;

import java.util.List;
import java.util.Locale;

import util.ColorFormat;

/**
 * Colour chart: every colour the palette finds in the picture, the most common first, one row
 * each with a colour block, its hex and RGB values and its share of the picture, drawn into one
 * image that can be saved to the image folder or shared.
 */
public class ImageColorfulExportColorActivity extends ColorExportActivity {

    private static final int ROW_HEIGHT = 160;
    private static final int ROW_GAP = 24;
    private static final int BLOCK_WIDTH = 280;
    private static final int TEXT_SIZE = 40;

    /** @param filePath the picture; null for the sample picture the colour screen starts with */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ImageColorfulExportColorActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    /** Draws one row per swatch, sorted by how many pixels it stands for. */
    @Override
    protected Bitmap render(Bitmap picture) {
        List<Palette.Swatch> swatches = swatches(picture);
        // The sum of all populations; each swatch's share is taken against it.
        long total = 0;
        for (Palette.Swatch swatch : swatches) {
            total += swatch.getPopulation();
        }

        // At least one row of height even with no swatches, so the bitmap is never zero high. For
        // 3 swatches the height is PADDING * 2 + 480 + 48.
        int rows = Math.max(1, swatches.size());
        int height = PADDING * 2 + rows * ROW_HEIGHT + (rows - 1) * ROW_GAP;
        Bitmap chart = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(chart);
        canvas.drawColor(Color.WHITE);

        Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TEXT_SIZE);
        // Text starts one padding to the right of the colour block.
        int textLeft = PADDING + BLOCK_WIDTH + PADDING;
        for (int i = 0; i < swatches.size(); i++) {
            Palette.Swatch swatch = swatches.get(i);
            int rgb = swatch.getRgb();
            int top = PADDING + i * (ROW_HEIGHT + ROW_GAP);
            blockPaint.setColor(rgb | 0xFF000000);
            canvas.drawRect(PADDING, top, PADDING + BLOCK_WIDTH, top + ROW_HEIGHT, blockPaint);

            String hex = "#" + ColorFormat.toHexString(rgb);
            String values = String.format(Locale.US, "RGB(%d, %d, %d)  %.1f%%", Color.red(rgb), Color.green(rgb),
                    Color.blue(rgb), total == 0 ? 0f : swatch.getPopulation() * 100f / total);
            // The hex line sits just above the row's middle and the values line below it.
            canvas.drawText(hex, textLeft, top + ROW_HEIGHT / 2f - TEXT_SIZE * 0.2f, textPaint);
            canvas.drawText(values, textLeft, top + ROW_HEIGHT / 2f + TEXT_SIZE * 1.1f, textPaint);
        }
        return chart;
    }
}
