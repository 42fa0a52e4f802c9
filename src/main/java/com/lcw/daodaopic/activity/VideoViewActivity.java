/*
 * Plays one local video whose path comes from the launching intent, using the file name as the
 * title. initData uses views set in initView, and a missing file ends the screen. Playback pauses,
 * resumes and stops with the lifecycle.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.R;

import java.io.File;

import util.FileUtil;
import util.ToastUtil;

/**
 * 视频播放
 */
public class VideoViewActivity extends DdpActivity {

    private String videoPath;
    private Toolbar toolbar;
    private VideoView videoView;

    /**
     * The extra key must match the one initData reads.
     */
    public static void start(Activity context, String videoPath) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return 2131492995;
    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
        // An empty path or a file that does not exist shows a toast and finishes; the return stops
        // the title and playback setup.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtil.show(this, getString(2131821561));
            finish();
            return;
        }
        getSupportActionBar().setTitle(FileUtil.getFileName(videoPath));
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = findViewById(R.id.player_video_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // Resumes playback after onPause paused it, continuing from the paused position.
            videoView.resume();
        }
    }
}
