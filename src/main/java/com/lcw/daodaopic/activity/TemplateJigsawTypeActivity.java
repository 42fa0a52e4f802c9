/*
 * Lets the user choose between a template jigsaw and a poster, and opens MediaPickerActivity with
 * the matching type string and image limit. Both buttons are wired in initData, while initView
 * only sets up the toolbar.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

import helper.ImageCountUtil;

public class TemplateJigsawTypeActivity extends DdpActivity {


    @Override
    protected int bindLayout() {
        return R.layout.activity_template_jigsaw_type;
    }

    @Override
    protected void initData() {
        findViewById(R.id.btn_jigsaw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jigsaw mode has a fixed limit of 9 images, while the poster limit comes from
                // ImageCountUtil.
                MediaPickerActivity.start(TemplateJigsawTypeActivity.this,
                        0,
                        "TYPE_IMAGE_TEMPLATE_JIGSAW",
                        9);
            }
        });

        findViewById(R.id.btn_poster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster limit is read at click time, so it follows whatever ImageCountUtil
                // returns at that moment.
                MediaPickerActivity.start(TemplateJigsawTypeActivity.this,
                        0,
                        "TYPE_IMAGE_POSTER",
                        ImageCountUtil.getMaxCount());
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        // The title comes from a string resource, and the up arrow is enabled on the action bar
        // set just before.
        toolbar.setTitle(R.string.template_choose_tip3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
