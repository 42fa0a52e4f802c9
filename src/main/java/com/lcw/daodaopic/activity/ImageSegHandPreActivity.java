/*
 * Introduces hand segmentation: plays a bundled clip on a silent loop and offers one button that
 * opens the media picker for a logged-in user, or the login screen otherwise.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

import helper.UserManager;

import util.EventTracker;

public class ImageSegHandPreActivity extends DdpActivity {

    /**
     * Assigned in initView and used by initData, so initView has to run first or initData meets a
     * null view.
     */
    private VideoView videoView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ImageSegHandPreActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_seg_hand_preview;
    }

    @Override
    protected void initData() {
        // The android.resource scheme with the package name and raw resource id lets VideoView
        // read the clip straight from the app package.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.seg_hand);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback can only start once the player is prepared; looping and volume 0 on
                // both channels give a muted endless preview.
                mp.start();
                mp.setLooping(true);
                mp.setVolume(0, 0);
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("智能抠图介绍");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        videoView = findViewById(R.id.video_view);

        findViewById(R.id.to_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a login the picker is never opened; the early return leaves the user on
                // the login screen instead.
                if(!UserManager.isLoggedIn()) {
                    LoginActivity.start(ImageSegHandPreActivity.this);
                    return;
                }

                MediaPickerActivity.start(ImageSegHandPreActivity.this,0,"TYPE_IMAGE_SEG_HAND",1);
            }
        });

        // Recorded each time initView runs, not only on the first visit.
        EventTracker.trackEvent(EventTracker.IMAGE_SEG_HAND_PRE);
    }
}
