package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

import util.ColorFormat;

/**
 * Colour card: the picture with its main colours under it, each as a block with its hex code,
 * drawn into one image that can be saved to the image folder or shared.
 */
public class ImageColorfulExportCardActivity extends ColorExportActivity {

    /**
     * Height of the colour row, in card pixels.
     */
    private static final int BLOCK_HEIGHT = 180;
    private static final int TEXT_SIZE = 36;
    /** Colours taken from the picture when the caller gave none. */
    private static final int MAX_COLORS = 6;

    /**
     * @param filePath the picture; null for the sample picture the colour screen starts with
     * @param colors   the colours to show, as ARGB ints; empty to take them from the picture
     */
    public static void start(Activity activity, String filePath, List<Integer> colors) {
        Intent intent = new Intent(activity, ImageColorfulExportCardActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        // The extra needs an ArrayList, so the list is copied. A null list becomes an empty one,
        // which means the colours are taken from the picture.
        intent.putIntegerArrayListExtra("COLORS", colors == null ? new ArrayList<Integer>() : new ArrayList<>(colors));
        activity.startActivity(intent);
    }

    /**
     * Draws the card: white, the picture across the width, then one row of equal colour blocks
     * with each colour's hex code under its block.
     */
    @Override
    protected Bitmap render(Bitmap picture) {
        List<Integer> colors = getIntent().getIntegerArrayListExtra("COLORS");
        if (colors == null || colors.isEmpty()) {
            colors = new ArrayList<>();
            for (Palette.Swatch swatch : swatches(picture)) {
                // Keeps the first MAX_COLORS swatches in the order swatches() returns them and
                // skips the rest.
                if (colors.size() < MAX_COLORS) {
                    colors.add(swatch.getRgb());
                }
            }
        }
        int innerWidth = WIDTH - PADDING * 2;
        // The picture is scaled to the inner width, keeping its aspect. For example, 2000×1500 on
        // an inner width of 960 gives a height of 720. The floor of 1 keeps the bitmap valid for
        // very wide pictures.
        int pictureHeight = Math.max(1, Math.round(picture.getHeight() * (innerWidth / (float) picture.getWidth())));
        // Top padding, picture, gap, colour row, room for one line of text under it, and bottom
        // padding.
        int height = PADDING + pictureHeight + PADDING + BLOCK_HEIGHT + TEXT_SIZE * 2 + PADDING;

        Bitmap card = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, null, new Rect(PADDING, PADDING, PADDING + innerWidth, PADDING + pictureHeight), paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int blockTop = PADDING * 2 + pictureHeight;
        // The floor of 1 avoids dividing by zero when there are no colours; then no blocks are
        // drawn and the row stays white.
        float blockWidth = innerWidth / (float) Math.max(1, colors.size());
        for (int i = 0; i < colors.size(); i++) {
            float left = PADDING + i * blockWidth;
            // Alpha is forced to opaque so a translucent colour still shows as a solid block.
            paint.setColor(colors.get(i) | 0xFF000000);
            canvas.drawRect(left, blockTop, left + blockWidth, blockTop + BLOCK_HEIGHT, paint);
            // Centred under its block, with the baseline 1.5 text sizes below the block's bottom
            // edge.
            canvas.drawText("#" + ColorFormat.toHexString(colors.get(i)), left + blockWidth / 2,
                    blockTop + BLOCK_HEIGHT + TEXT_SIZE * 1.5f, textPaint);
        }
        return card;
    }
}
