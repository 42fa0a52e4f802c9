/*
 * Menu screen for choosing a long-image layout: horizontal, vertical or movie. Each choice opens
 * MediaPickerActivity with 0 as its second argument, a type string naming the layout, and the
 * maximum image count from ImageCountUtil. initView only sets up the toolbar title and the up
 * arrow.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

import helper.ImageCountUtil;

public class LongImageJigsawTypeActivity extends DdpActivity {

    @Override
    protected void initData() {
        //横向
        findViewById(R.id.tv_jigsaw_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three listeners differ only in the type string they pass, and the maximum
                // count is read again on each tap.
                MediaPickerActivity.start(LongImageJigsawTypeActivity.this, 0,
                        "TYPE_IMAGE_LONG_JIGSAW_HORIZONTAL", ImageCountUtil.getMaxCount());
            }
        });
        //纵向
        findViewById(R.id.tv_jigsaw_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.start(LongImageJigsawTypeActivity.this, 0,
                        "TYPE_IMAGE_LONG_JIGSAW_VERTICAL", ImageCountUtil.getMaxCount());
            }
        });
        //电影
        findViewById(R.id.tv_jigsaw_movie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.start(LongImageJigsawTypeActivity.this, 0,
                        "TYPE_IMAGE_MOVIE", ImageCountUtil.getMaxCount());
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_actionBar);
        // The title comes from a string resource. This class enables the up arrow but does not
        // handle its tap itself.
        toolbar.setTitle(R.string.image_jigsaw_type);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_jigsaw_type;
    }
}
