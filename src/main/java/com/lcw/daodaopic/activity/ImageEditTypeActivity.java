/*
 * Shows a menu of four image-editing tools. Each button opens MediaPickerActivity with request
 * code 0, a type string naming the edit, and a count. The watermark tool passes 15 as the count
 * and the other three pass 1.
 */
package com.lcw.daodaopic.activity;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

public class ImageEditTypeActivity extends DdpActivity{
    @Override
    protected int bindLayout() {
        return R.layout.activity_image_edit_type;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.app_bar_toolbar);
        toolbar.setTitle(R.string.string_image_edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The four listeners differ only in the type string and the final count argument. A new
        // tool needs its own string, which the picker receives unchanged.
        findViewById(R.id.btn_item_1).setOnClickListener(v -> {
            MediaPickerActivity.start(ImageEditTypeActivity.this,0,"TYPE_IMAGE_MARK",1);
        });

        findViewById(R.id.btn_item_2).setOnClickListener(v -> {
            MediaPickerActivity.start(ImageEditTypeActivity.this,0,"TYPE_IMAGE_WATER_MARK",15);
        });

        findViewById(R.id.btn_item_3).setOnClickListener(v -> {
            MediaPickerActivity.start(ImageEditTypeActivity.this,0,"TYPE_IMAGE_MOSAIC",1);
        });

        findViewById(R.id.btn_item_4).setOnClickListener(v -> {
            MediaPickerActivity.start(ImageEditTypeActivity.this,0,"TYPE_IMAGE_FILL",1);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
