package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import helper.StoragePaths;

import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;

/**
 * Base of the two export screens of the colour card (ImageColorfulActivity): loads the picture
 * named by the FILE_PATH extra (the sample picture when none), has the screen draw its image from
 * it, shows it, and saves it as a PNG to the image folder or shares it.
 */
public abstract class ColorExportActivity extends DdpActivity {

    /** Width of the exported image in pixels; the picture is read at most this size a side. */
    protected static final int WIDTH = 1080;
    protected static final int PADDING = 48;

    private ImageView previewImage;
    private Bitmap rendered;

    /** Draws the exported image from the picture (on a worker thread). */
    protected abstract Bitmap render(Bitmap picture);

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_colorful_export;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.color_palette);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        previewImage = findViewById(R.id.iv_preview);
        findViewById(R.id.btn_save).setOnClickListener(v -> save(false));
        findViewById(R.id.btn_share).setOnClickListener(v -> save(true));
    }

    @Override
    protected void initData() {
        final String filePath = getIntent().getStringExtra("FILE_PATH");
        // Decoding and rendering run off the main thread. Only the finished bitmap is handed back
        // to it.
        ThreadManager.getCalculator().execute(() -> {
            // With no FILE_PATH extra, the bundled sample picture is used.
            Bitmap picture = TextUtils.isEmpty(filePath)
                    ? BitmapFactory.decodeResource(getResources(), R.mipmap.apple)
                    : BitmapUtil.decodeBitmapFromFilePath(filePath, WIDTH, WIDTH);
            if (picture == null) {
                // On a failed decode, rendered stays null, so save keeps asking the user to wait.
                runOnUiThread(() -> ToastUtil.show(MApplication.getInstance(), getString(R.string.tip_decode)));
                return;
            }
            final Bitmap image = render(picture);
            runOnUiThread(() -> {
                // Assigned on the main thread, where the save buttons also read it, so both always
                // see the same value.
                rendered = image;
                previewImage.setImageBitmap(image);
            });
        });
    }

    /** The palette's swatches of the picture, the most common first. */
    protected static List<Palette.Swatch> swatches(Bitmap picture) {
        List<Palette.Swatch> swatches = new ArrayList<>(Palette.from(picture).generate().getSwatches());
        // Sorted by population, descending: index 0 is the colour covering most of the picture.
        Collections.sort(swatches, (a, b) -> Integer.compare(b.getPopulation(), a.getPopulation()));
        return swatches;
    }

    /** Writes the image as a PNG to the image folder, then reports it or shares it. */
    private void save(final boolean share) {
        // Taken into a local first, so the worker always saves the bitmap that existed at the tap.
        final Bitmap toSave = rendered;
        if (toSave == null) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.please_wait));
            return;
        }
        ThreadManager.getIO().execute(() -> {
            // A fresh name for every save, so an earlier export is not overwritten.
            String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
            if (BitmapUtil.saveBitmapFile(toSave, path, Bitmap.CompressFormat.PNG, 100)) {
                MessageUtil.notifyImageSaved(ColorExportActivity.this, path, share);
            } else {
                runOnUiThread(() -> ToastUtil.show(MApplication.getInstance(), getString(R.string.save_failed)));
            }
        });
    }
}
