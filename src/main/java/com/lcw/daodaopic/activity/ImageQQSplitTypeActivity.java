/*
 * Offers two split layouts in a paged carousel, opens the media picker with the chosen piece
 * count, and starts the split screen when the picked image comes back as an event. The count is
 * kept in selectedSplitNum between the click and the event, because the picker reports back later
 * through the event bus.
 */
package com.lcw.daodaopic.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import top.tordedor.foundation.R;
import com.lcw.daodaopic.adapter.SplitTypePagerAdapter;
import com.lcw.daodaopic.entity.ImageSplitTypeEntity;

import java.util.ArrayList;
import java.util.List;

import event.ImageSelectedEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ImageQQSplitTypeActivity extends DdpActivity {

    /**
     * Defaults to 9 to match the second page, which setCurrentItem shows first; a click on either
     * page sets it again before the picker opens.
     */
    private int selectedSplitNum = 9;

    @Override
    protected int bindLayout() {
        return 2131492959;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(2131821120);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.view_pager);
        List<ImageSplitTypeEntity> items = new ArrayList<>();
        items.add(new ImageSplitTypeEntity(
                getString(2131821116),
                getString(2131821117),
                getResources().getColor(2131099698)));
        items.add(new ImageSplitTypeEntity(
                getString(2131821118),
                getString(2131821119),
                getResources().getColor(2131099690)));

        SplitTypePagerAdapter pagerAdapter = new SplitTypePagerAdapter(this, items);
        // A limit of 3 exceeds the two pages, so both stay attached while paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new FadeScaleTransformer());
        pagerAdapter.setOnClickItemListener(new SplitTypePagerAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 picks 6 pieces and position 1 picks 9; any other position opens a
                // different picker with the current count.
                switch (position) {
                    case 0:
                        selectedSplitNum = 6;
                        MediaPickerActivity.startQqSplit(ImageQQSplitTypeActivity.this, selectedSplitNum);
                        break;
                    case 1:
                        selectedSplitNum = 9;
                        MediaPickerActivity.startQqSplit(ImageQQSplitTypeActivity.this, selectedSplitNum);
                        break;
                    default:
                        MediaPickerActivity.startImageSplit(ImageQQSplitTypeActivity.this, selectedSplitNum);
                        break;
                }
            }
        });
        viewPager.setCurrentItem(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // Events of other types are ignored, and only the first picked file is passed on with the
        // stored count.
        if ("TYPE_IMAGE_QQ_SPILT".equals(event.type)) {
            ImageQQSplitActivity.start(this, event.mediaFiles.get(0).getPath(), selectedSplitNum);
        }
    }

    //设置切换动画
    public class FadeScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages lying wholly off to either side rest at alpha 0.6 and scale 0.92.
            if (position < -1 || position > 1) {
                view.setAlpha(0.6f);
                view.setScaleX(0.92f);
                view.setScaleY(0.92f);
            } else {
                if (position <= 0) {
                    // Both branches compute 0.6 plus 0.6 times one minus the distance from centre,
                    // e.g. position -0.5 gives 0.6 + 0.5 × 0.6 = 0.9.
                    view.setAlpha(0.6f + (position + 1) * 0.6f);
                } else {
                    view.setAlpha(0.6f + (1 - position) * 0.6f);
                }

                // The 0.92 floor means the scale changes only within 0.08 of the centre: position
                // 0.05 gives 0.95, while 0.5 stays at 0.92.
                float scale = Math.max(0.92f, 1 - Math.abs(position));
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }
}
