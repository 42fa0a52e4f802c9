/*
 * Entry screen for the two collage types: each card opens the media picker with a different type
 * tag and a last argument of 9 or 1, and the tag decides which screen receives the chosen images.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import top.tordedor.foundation.R;

public class ImageTemplateJigsawTypeActivity extends DdpActivity {
    @Override
    protected int bindLayout() {
        return 2131492961;
    }

    @Override
    protected void initData() {
        findViewById(R.id.cv_free_jigsaw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.start(ImageTemplateJigsawTypeActivity.this, 0, "TYPE_IMAGE_TEMPLATE_JIGSAW", 9);
            }
        });
        findViewById(R.id.cv_shape_jigsaw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.start(ImageTemplateJigsawTypeActivity.this, 0, "TYPE_IMAGE_SHAPE_TEMPLATE_JIGSAW", 1);
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(2131821033);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow in the toolbar set as the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
