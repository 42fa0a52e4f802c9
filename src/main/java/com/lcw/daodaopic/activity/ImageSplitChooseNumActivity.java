/*
 * Lets the user pick how many pieces to cut into from a pager of five cards, then routes by the
 * SPLIT_TYPE extra: word splitting opens its own screen directly, while image splitting opens the
 * media picker first. The chosen count is kept in splitNum because the picked image arrives later
 * as an ImageSelectedEvent, which starts ImageSplitActivity with that stored count. A page
 * transformer fades and shrinks the cards beside the centred one.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.SplitTypePagerAdapter;
import com.lcw.daodaopic.entity.ImageSplitTypeEntity;

import java.util.ArrayList;
import java.util.List;

import event.ImageSelectedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageSplitChooseNumActivity extends DdpActivity {

    /**
     * Replaced in initData by the SPLIT_TYPE extra; the click handler calls equals on it, so the
     * value passed to start must not be null.
     */
    private String splitType = "SPLIT_TYPE_IMAGE";
    /**
     * Last chosen piece count, defaulting to 9 to match the card shown first; onImageSelectedEvent
     * uses whatever is stored here when the picker result arrives.
     */
    private int splitNum = 9;


    public static void start(Activity activity, String splitType) {
        Intent intent = new Intent(activity, ImageSplitChooseNumActivity.class);
        intent.putExtra("SPLIT_TYPE", splitType);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_split_choose_num;
    }

    @Override
    protected void initData() {
        splitType = getIntent().getStringExtra("SPLIT_TYPE");
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.split_choose_num_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.view_pager);

        // Card order must match the switch in the click handler: positions 0 to 4 map to 2, 3, 4,
        // 6 and 9 pieces.
        List<ImageSplitTypeEntity> list = new ArrayList<>();
        list.add(new ImageSplitTypeEntity(getString(R.string.splite_2),getString(R.string.splite_left_right),getResources().getColor(R.color.color_split_num_1)));
        list.add(new ImageSplitTypeEntity(getString(R.string.splite_3),getString(R.string.splite_top_center_bottom),getResources().getColor(R.color.color_split_num_4)));
        list.add(new ImageSplitTypeEntity(getString(R.string.splite_4),getString(R.string.splite_row_4),getResources().getColor(R.color.color_split_num_3)));
        list.add(new ImageSplitTypeEntity(getString(R.string.splite_6),getString(R.string.splite_row_6),getResources().getColor(R.color.color_split_num_2)));
        list.add(new ImageSplitTypeEntity(getString(R.string.splite_9),getString(R.string.splite_row_9),getResources().getColor(R.color.color_split_num_0)));

        SplitTypePagerAdapter splitTypePagerAdapter = new SplitTypePagerAdapter(this, list);
        // Keeps up to three pages on each side of the current one alive, so with the pager on the
        // last card, cards 1 to 4 stay built.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(splitTypePagerAdapter);
        viewPager.setPageTransformer(false, new ZoomFadePageTransformer());

        splitTypePagerAdapter.setOnClickItemListener(new SplitTypePagerAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                switch (position){
                    case 0:
                        splitNum = 2;
                        break;
                    case 1:
                        splitNum = 3;
                        break;
                    case 2:
                        splitNum = 4;
                        break;
                    case 3:
                        splitNum = 6;
                        break;
                    case 4:
                        splitNum = 9;
                        break;
                }

                // Word splitting goes straight to its own screen with the count; image splitting
                // opens the picker and continues in onImageSelectedEvent.
                if (splitType.equals("SPLIT_TYPE_WORD")) {
                    WordSplitActivity.start(ImageSplitChooseNumActivity.this, splitNum);
                } else {
                    MediaPickerActivity.startImageSplit(ImageSplitChooseNumActivity.this,splitNum);
                }
            }
        });

        // Opens on the nine-piece card, so the visible card matches the default splitNum.
        viewPager.setCurrentItem(4);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // Only picker results tagged with this exact string are handled, and only the first
        // selected file is used.
        if ("TYPE_IMAGE_SPILT".equals(event.type)) {
            ImageSplitActivity.start(this,event.mediaFiles.get(0).getPath(),splitNum);
        }
    }

    public class ZoomFadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the centre: 0 is centred, and -1 and 1 are the
            // neighbours. Pages further out get the same values the formulas below reach at -1 and
            // 1.
            if (position < -1f || position > 1f) {
                page.setAlpha(0.6f);
                page.setScaleX(0.92f);
                page.setScaleY(0.92f);
            } else {
                if (position <= 0f) {
                    // Both branches reduce to 0.6 + (1 - |position|) * 0.6: 0.9 at 0.5 or -0.5 and
                    // 0.6 at 1 or -1, so the fade joins the outside value with no jump.
                    float alpha = 0.6f + (1f + position) * 0.6f;
                    page.setAlpha(alpha);
                } else {
                    float alpha = 0.6f + (1f - position) * 0.6f;
                    page.setAlpha(alpha);
                }

                float scale = 1f - Math.abs(position);
                // The scale only shrinks over the first 8 % of a swipe: at position 0.05 it is
                // 0.95, and from 0.08 on it stays at the 0.92 floor.
                float clampedScale = Math.max(0.92f, scale);
                page.setScaleX(clampedScale);
                page.setScaleY(clampedScale);

            }
        }
    }
}
