package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import java.util.Locale;

import helper.StoragePaths;

import util.ColorFormat;
import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;

/**
 * Colour chart: every colour the palette finds in the picture, the most common first, one row
 * each with a colour block, its hex and RGB values and its share of the picture, drawn into one
 * image that can be saved to the image folder or shared.
 */
public class ImageColorfulExportColorActivity extends DdpActivity {

    /** Width of the chart image in pixels. */
    private static final int CHART_WIDTH = 1080;
    private static final int PADDING = 48;
    private static final int ROW_HEIGHT = 160;
    private static final int ROW_GAP = 24;
    private static final int BLOCK_WIDTH = 280;
    private static final int TEXT_SIZE = 40;

    private ImageView previewImage;
    private Bitmap chart;

    /** @param filePath the picture; null for the sample picture the colour screen starts with */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ImageColorfulExportColorActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_colorful_export_color;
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
        ThreadManager.getCalculator().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = TextUtils.isEmpty(filePath)
                        ? BitmapFactory.decodeResource(getResources(), R.mipmap.apple)
                        : BitmapUtil.decodeBitmapFromFilePath(filePath, CHART_WIDTH, CHART_WIDTH);
                if (picture == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.tip_decode));
                        }
                    });
                    return;
                }
                final Bitmap rendered = renderChart(Palette.from(picture).generate().getSwatches());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chart = rendered;
                        previewImage.setImageBitmap(rendered);
                    }
                });
            }
        });
    }

    /** Draws one row per swatch, sorted by how many pixels it stands for. */
    private static Bitmap renderChart(List<Palette.Swatch> found) {
        List<Palette.Swatch> swatches = new ArrayList<>(found);
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch a, Palette.Swatch b) {
                return Integer.compare(b.getPopulation(), a.getPopulation());
            }
        });
        long total = 0;
        for (Palette.Swatch swatch : swatches) {
            total += swatch.getPopulation();
        }

        int rows = Math.max(1, swatches.size());
        int height = PADDING * 2 + rows * ROW_HEIGHT + (rows - 1) * ROW_GAP;
        Bitmap chart = Bitmap.createBitmap(CHART_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(chart);
        canvas.drawColor(Color.WHITE);

        Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TEXT_SIZE);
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
            canvas.drawText(hex, textLeft, top + ROW_HEIGHT / 2f - TEXT_SIZE * 0.2f, textPaint);
            canvas.drawText(values, textLeft, top + ROW_HEIGHT / 2f + TEXT_SIZE * 1.1f, textPaint);
        }
        return chart;
    }

    /** Writes the chart as a PNG to the image folder, then reports it or shares it. */
    private void save(final boolean share) {
        final Bitmap toSave = chart;
        if (toSave == null) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.please_wait));
            return;
        }
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
                if (BitmapUtil.saveBitmapFile(toSave, path, Bitmap.CompressFormat.PNG, 100)) {
                    MessageUtil.notifyImageSaved(ImageColorfulExportColorActivity.this, path, share);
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
