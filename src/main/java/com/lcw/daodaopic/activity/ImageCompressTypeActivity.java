/*
 * Entry screen for the compression tools. Each of five buttons opens MediaPickerActivity with a
 * mode number, a type string and a maximum selection count. Quick compress, compress and scale use
 * mode 3 with the limit from ImageCountUtil. Crop uses mode 0 and GIF uses mode 2, and both allow
 * a single item. Leaving the screen clears the cache directory.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

import helper.ImageCountUtil;

import util.CacheDirUtil;

public class ImageCompressTypeActivity extends DdpActivity {

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_image_compress);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //快速压缩
        findViewById(R.id.btn_quick_comprese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 with the type string decides how the picker behaves. The count is capped
                // by ImageCountUtil.getMaxCount().
                MediaPickerActivity.start(ImageCompressTypeActivity.this,
                        3,
                        "TYPE_IMAGE_QUICK_COMPRESS",
                        ImageCountUtil.getMaxCount());
            }
        });

        //图片压缩
        findViewById(R.id.btn_image_compress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(ImageCompressTypeActivity.this,
                        3,
                        "TYPE_IMAGE_COMPRESS_COMPRESS",
                        ImageCountUtil.getMaxCount());
            }
        });

        //图片缩放
        findViewById(R.id.btn_image_scale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(ImageCompressTypeActivity.this,
                        3,
                        "TYPE_IMAGE_COMPRESS_SCALE",
                        ImageCountUtil.getMaxCount());
            }
        });

        //图片剪切
        findViewById(R.id.btn_image_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop allows exactly one image, using mode 0.
                MediaPickerActivity.start(ImageCompressTypeActivity.this,
                        0,
                        "TYPE_IMAGE_COMPRESS_CROP",
                        1);
            }
        });

        //GIF压缩
        findViewById(R.id.btn_gif_compress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIF compression also allows one item, using mode 2.
                MediaPickerActivity.start(ImageCompressTypeActivity.this,
                        2,
                        "TYPE_IMAGE_COMPRESS_GIF",
                        1);
            }
        });
    }


    @Override
    protected int bindLayout() {
        return R.layout.activity_image_compress_type;
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared before super.onDestroy, so whatever the tools left in
        // CacheDirUtil's directory is removed each time this screen is destroyed.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }
}
