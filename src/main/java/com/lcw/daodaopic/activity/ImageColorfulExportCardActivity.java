package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import helper.StoragePaths;

import util.ColorFormat;
import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;

/**
 * Colour card: the picture with its main colours under it, each as a block with its hex code,
 * drawn into one image that can be saved to the image folder or shared.
 */
public class ImageColorfulExportCardActivity extends DdpActivity {

    /** Width of the card image in pixels. */
    private static final int CARD_WIDTH = 1080;
    private static final int PADDING = 48;
    private static final int BLOCK_HEIGHT = 180;
    private static final int TEXT_SIZE = 36;
    /** Colours taken from the picture when the caller gave none. */
    private static final int MAX_COLORS = 6;

    private ImageView previewImage;
    private Bitmap card;

    /**
     * @param filePath the picture; null for the sample picture the colour screen starts with
     * @param colors   the colours to show, as ARGB ints; empty to take them from the picture
     */
    public static void start(Activity activity, String filePath, List<Integer> colors) {
        Intent intent = new Intent(activity, ImageColorfulExportCardActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putIntegerArrayListExtra("COLORS", colors == null ? new ArrayList<Integer>() : new ArrayList<>(colors));
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_colorful_export_card;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.color_palette);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        previewImage = findViewById(R.id.iv_preview);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(false);
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(true);
            }
        });
    }

    @Override
    protected void initData() {
        final String filePath = getIntent().getStringExtra("FILE_PATH");
        final ArrayList<Integer> colors = getIntent().getIntegerArrayListExtra("COLORS");
        ThreadManager.getCalculator().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = loadPicture(filePath);
                if (picture == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.tip_decode));
                        }
                    });
                    return;
                }
                List<Integer> cardColors = colors == null || colors.isEmpty() ? mainColors(picture) : colors;
                final Bitmap rendered = renderCard(picture, cardColors);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        card = rendered;
                        previewImage.setImageBitmap(rendered);
                    }
                });
            }
        });
    }

    /** The picture at most 1080 pixels a side, or the sample picture when there is no path. */
    private Bitmap loadPicture(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return BitmapFactory.decodeResource(getResources(), R.mipmap.apple);
        }
        return BitmapUtil.decodeBitmapFromFilePath(filePath, CARD_WIDTH, CARD_WIDTH);
    }

    /** Up to MAX_COLORS colours of the picture, the most common first. */
    private static List<Integer> mainColors(Bitmap picture) {
        List<Palette.Swatch> swatches = new ArrayList<>(Palette.from(picture).generate().getSwatches());
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch a, Palette.Swatch b) {
                return Integer.compare(b.getPopulation(), a.getPopulation());
            }
        });
        List<Integer> colors = new ArrayList<>();
        for (Palette.Swatch swatch : swatches) {
            if (colors.size() == MAX_COLORS) {
                break;
            }
            colors.add(swatch.getRgb());
        }
        return colors;
    }

    /**
     * Draws the card: white, the picture across the width, then one row of equal colour blocks
     * with each colour's hex code under its block.
     */
    private static Bitmap renderCard(Bitmap picture, List<Integer> colors) {
        int innerWidth = CARD_WIDTH - PADDING * 2;
        int pictureHeight = Math.max(1, Math.round(picture.getHeight() * (innerWidth / (float) picture.getWidth())));
        int colorCount = Math.max(1, colors.size());
        int height = PADDING + pictureHeight + PADDING + BLOCK_HEIGHT + TEXT_SIZE * 2 + PADDING;

        Bitmap card = Bitmap.createBitmap(CARD_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, null, new Rect(PADDING, PADDING, PADDING + innerWidth, PADDING + pictureHeight), paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int blockTop = PADDING * 2 + pictureHeight;
        float blockWidth = innerWidth / (float) colorCount;
        for (int i = 0; i < colors.size(); i++) {
            float left = PADDING + i * blockWidth;
            paint.setColor(colors.get(i) | 0xFF000000);
            canvas.drawRect(left, blockTop, left + blockWidth, blockTop + BLOCK_HEIGHT, paint);
            canvas.drawText("#" + ColorFormat.toHexString(colors.get(i)), left + blockWidth / 2,
                    blockTop + BLOCK_HEIGHT + TEXT_SIZE * 1.5f, textPaint);
        }
        return card;
    }

    /** Writes the card as a PNG to the image folder, then reports it or shares it. */
    private void save(final boolean share) {
        final Bitmap toSave = card;
        if (toSave == null) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.please_wait));
            return;
        }
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
                if (BitmapUtil.saveBitmapFile(toSave, path, Bitmap.CompressFormat.PNG, 100)) {
                    MessageUtil.notifyImageSaved(ImageColorfulExportCardActivity.this, path, share);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.save_failed));
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
