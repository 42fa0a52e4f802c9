/*
 * Hosts a sticker picker fragment under a toolbar and turns the sticker it reports into an image
 * selection. When a StickerSelectedEvent arrives, the activity posts an ImageSelectedEvent tagged
 * "sticker" with a one-item media list built from the sticker path, then closes itself.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

import java.util.Collections;

import event.ImageSelectedEvent;
import event.StickerSelectedEvent;

import fragment.StickerFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.MediaFileUtil;

public class StickerActivity extends DdpActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StickerActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_sticker;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setTitle(R.string.menu_sticker);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        StickerFragment fragment = StickerFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
    }

    @Override
    protected void initData() {

    }

    /**
     * Runs on the main thread. finish() follows the post, so this screen closes after each choice,
     * and the receiver gets exactly one media item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerSelectedEvent(StickerSelectedEvent event) {
        EventBus.getDefault().post(new ImageSelectedEvent("sticker", Collections.singletonList(MediaFileUtil.fromPath(event.sticker))));
        finish();
    }
}
