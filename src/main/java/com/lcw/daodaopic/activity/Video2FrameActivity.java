/*
 * Plays a local video and lets the user pick a frame through three linked controls: a seek bar
 * treated as 0–1000, a horizontal thumbnail strip whose items each span 500 ms and PX_PER_SECOND
 * pixels, and the play button. initData starts loadVideoInfo on a worker thread. That method opens
 * a MediaMetadataRetriever, reads the duration and frame rate, then posts prepareVideo to the main
 * thread to build the FrameAdapter and load the VideoView. currentPositionUs is the shared
 * position: playback, seek-bar drags and strip scrolls each write it and then refresh the other
 * controls, and isPlaying, isSeeking and isScrolling decide which source wins. Saving pulls the
 * frame at currentPositionUs from the same retriever on an IO thread.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.FrameAdapter;

import listener.ChoiceListener;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ad.AdLoader;

import helper.StoragePaths;
import helper.UserManager;

import util.CacheDirUtil;
import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.zibin.luban.Luban;

/**
 * 视频帧提取界面：VideoView 播放 + 底部缩略图条
 */
public class Video2FrameActivity extends DdpActivity {

    // 缩略图条目宽度（像素），每个条目对应 500ms
    public static int PX_PER_SECOND = 250;
    /**
     * Comes from the "videoPath" extra; when it is empty, initData returns before loading, so the
     * retriever stays null and saving only shows a warning.
     */
    private String videoPath;
    
    private VideoView videoView;
    private ImageView playButton;
    private TextView timeText;
    private RecyclerView frameList;
    private SeekBar seekBar;
    
    private FrameAdapter frameAdapter;
    /**
     * Created on the loader thread, shared with the FrameAdapter for thumbnails and with
     * saveCurrentFrame, and released in onDestroy.
     */
    private MediaMetadataRetriever retriever;
    private LinearLayoutManager layoutManager;
    
    /**
     * Read from the metadata; it stays 0 when the key is missing, which turns off seek-bar
     * mapping, progress updates and strip scrolling, since each of those checks durationMs > 0.
     */
    private long durationMs;
    private long durationUs;
    /**
     * Length of one frame in microseconds, 1,000,000 / frameRate: 40,000 at 25 fps and 33,333 at
     * 30 fps. Positions from the seek bar and the strip are floored to a multiple of it.
     */
    private long frameIntervalUs;
    
    /**
     * True only between a start and the next pause, completion, scroll or reset; the polling
     * runnable keeps rescheduling itself only while it holds.
     */
    private boolean isPlaying = false;
    /**
     * Set while the seek bar thumb is held, so the polling runnable does not overwrite the
     * position the user is dragging to.
     */
    private boolean isSeeking = false;
    
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Polls the VideoView every 80 ms during playback and pushes its position into the text, the
     * seek bar and the strip. While the user drags or scrolls it skips the update but still
     * reposts, so updates resume once the gesture ends.
     */
    private final Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying && !isSeeking && !isScrolling && videoView != null) {
                int currentMs = videoView.getCurrentPosition();
                // getCurrentPosition is in milliseconds; for example, 12,340 ms becomes 12,340,000
                // µs.
                currentPositionUs = currentMs * 1000L;
                updateTimeText();
                updateSeekBarProgress();
                scrollFrameListToCurrentTime();
            }
            if (isPlaying) {
                mainHandler.postDelayed(this, 80);
            }
        }
    };

    // 当前播放/选中时间 (微秒)
    private long currentPositionUs = 0;
    // 标记用户是否正在滑动帧列表
    private boolean isScrolling = false;

    /**
     * Formats in GMT+0 so the millisecond count reads as an elapsed duration rather than a clock
     * time in the local zone: 3,725,000 ms gives 01:02:05.
     */
    private String formatTime(long ms) {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return fmt.format(new Date(ms));
    }

    private void setupFrameAdapter() {
        // The thumbnail spacing of 500,000 µs matches the 500 ms per item that
        // scrollFrameListToCurrentTime and syncTimeFromScroll assume. It needs durationUs, so it
        // runs only after loadVideoInfo has read it.
        frameAdapter = new FrameAdapter(this, durationUs, 500000L, PX_PER_SECOND);
        frameAdapter.setRetriever(retriever);
        frameList.setAdapter(frameAdapter);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_video2_frame_layout;
    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Runs on a new thread because MediaMetadataRetriever and MediaExtractor open the file
        // synchronously.
        loadInBackground();
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.frame_extract));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        TextView tvAdDesc = findViewById(R.id.txt_desc);
        tvAdDesc.setText("温馨提示：高级版支持原视频4k/8k超清画质导出。");

        videoView = findViewById(R.id.video_view);

        // 底部控制区
        playButton = findViewById(R.id.play_button);
        timeText = findViewById(R.id.time_text);
        frameList = findViewById(R.id.frame_list);
        seekBar = findViewById(R.id.seek_bar);
        
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(layoutManager);
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_save, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polls and posted setup work, so nothing touches views or the retriever
        // after release.
        mainHandler.removeCallbacksAndMessages(null);
        if (frameAdapter != null) {
            frameAdapter.release();
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (videoView!=null){
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Index 0 saves at normal quality for any user. Index 1 saves in HD only for a
            // logged-in VIP user; otherwise it opens the login or VIP page.
            DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.save_image), getString(R.string.save_jpg), getString(R.string.save_png)), new ChoiceListener() {
                @Override
                public void onChoice(String choice, int position) {
                    if (position == 0) {//保存当前帧
                        saveCurrentFrame(false);
                    } else if (position == 1) {
                        if (!UserManager.isLoggedIn()) {
                            LoginActivity.start(Video2FrameActivity.this);
                            return;
                        }
                        if (UserManager.isVip()) {
                            saveCurrentFrame(true);
                        } else {
                            OpenVipActivity.start(Video2FrameActivity.this);
                            ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.no_vip_tips));
                        }
                    }
                }
            });
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground and stops the polling runnable, so the
        // button shows play on return.
        if (isPlaying && videoView != null) {
            videoView.pause();
            isPlaying = false;
            playButton.setImageResource(R.mipmap.ic_play);
            mainHandler.removeCallbacks(updateTimeRunnable);
        }
    }

    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, Video2FrameActivity.class);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }

    private void loadInBackground() {
        new Thread(() -> loadVideoInfo()).start();
    }

    /**
     * Decodes the frame at currentPositionUs on an IO thread, since exact-frame decoding can be
     * slow. HD writes a quality-100 JPEG to a path obtained from AdLoader. Normal quality writes a
     * quality-90 JPEG to the cache, compresses it with Luban, then copies the result into the
     * image directory.
     */
    private void saveCurrentFrame(boolean hdQuality) {
        if (retriever == null) {
            ToastUtil.showWarning(MApplication.getInstance(), "视频未加载");
            return;
        }
        LoadingDialog2.show(Video2FrameActivity.this, getString(R.string.saving1));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dstImageFile = StoragePaths.getImageDir() + File.separator + FileUtil.generateFileName() + ".jpg";
                    // OPTION_CLOSEST returns the frame nearest the timestamp rather than only a
                    // sync frame.
                    Bitmap bitmap = retriever.getFrameAtTime(currentPositionUs, MediaMetadataRetriever.OPTION_CLOSEST);

                    if (bitmap != null) {
                        if (hdQuality) {
                            AdLoader manager =new AdLoader();
                            manager.requestSavePath("frame", dstImageFile, new StringCallBack() {
                                @Override
                                public void onFailed(String errMsg) {
                                    ToastUtil.showError(MApplication.getInstance(), errMsg);
                                    LoadingDialog.dismissLoading();
                                }

                                @Override
                                public void onSuccess(String fileUrl) {
                                    boolean flag = BitmapUtil.saveBitmapFile(bitmap, fileUrl, Bitmap.CompressFormat.JPEG, 100);
                                    if (flag) {
                                        MessageUtil.notifyImageSaved(Video2FrameActivity.this, dstImageFile, false);
                                    } else {
                                        OpenVipActivity.start(Video2FrameActivity.this);
                                        ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.no_vip_tips));
                                    }
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        } else {
                            // A timestamp name in the cache keeps this intermediate file apart
                            // from the final name chosen by generateFileName.
                            String tmpFile = CacheDirUtil.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                            boolean flag = BitmapUtil.saveBitmapFile(bitmap, tmpFile, Bitmap.CompressFormat.JPEG, 90);
                            if (flag) {
                                FileUtil.copyFile(Luban.with(Video2FrameActivity.this).get(tmpFile), new File(dstImageFile));
                                MessageUtil.notifyImageSaved(Video2FrameActivity.this, dstImageFile, false);
                            }
                            dismissSaving(flag);
                        }
                    } else {
                        dismissSaving(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissSaving(false);
                }
            }
        });

    }

    /**
     * Posts to the main thread because it is called from the IO thread; the error toast appears
     * only when ok is false.
     */
    private void dismissSaving(boolean ok) {
        mainHandler.post(() -> {
            LoadingDialog.dismissLoading();
            if (!ok) {
                ToastUtil.showError(MApplication.getInstance(), "保存失败");
            }
        });
    }

    /**
     * 通过反射取得 VideoView 内部的 MediaPlayer，做精确 seekTo
     */
    private void seekPlayerToPosition() {
        if (videoView == null) return;
        // MediaPlayer takes milliseconds; for example, 1,600,000 µs seeks to 1,600 ms.
        int seekMs = (int) (currentPositionUs / 1000L);
        try {
            // Get the internal MediaPlayer via reflection
            Field mmField = VideoView.class.getDeclaredField("mMediaPlayer");
            mmField.setAccessible(true);
            MediaPlayer mp = (MediaPlayer) mmField.get(videoView);
            if (mp != null) {
                // SEEK_CLOSEST lands on the exact frame instead of the nearest sync frame, so
                // scrubbing shows the chosen frame. The early return skips the plain seek below.
                mp.seekTo(seekMs, MediaPlayer.SEEK_CLOSEST);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback to standard seekTo
        videoView.seekTo(seekMs);
    }

    private void setupListeners() {
        playButton.setOnClickListener(this::onPlayButtonClicked);
        // SeekBar 拖动
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && durationMs > 0) {
                    // progress 范围 0-1000，归一化到实际时间
                    long ms = progress * durationMs / 1000;
                    currentPositionUs = ms * 1000L;
                    // 向下对齐到帧间隔
                    currentPositionUs = (currentPositionUs / frameIntervalUs) * frameIntervalUs;
                    updateTimeText();
                    scrollFrameListToCurrentTime();
                    // 拖动过程中实时 seek 播放器
                    seekPlayerToPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // Does a final seek on release, then restarts polling if playback was running.
                seekPlayerToPosition();
                if (isPlaying) {
                    mainHandler.post(updateTimeRunnable);
                }
            }
        });

        // 帧列表滚动 → 同步更新时间
        frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, whether dragging or settling after a fling, counts as
                // scrolling.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                // Scrolling the strip pauses playback; otherwise the poller and the scroll would
                // both write the position.
                if (isScrolling && isPlaying) {
                    videoView.pause();
                    isPlaying = false;
                    playButton.setImageResource(R.mipmap.ic_play);
                    mainHandler.removeCallbacks(updateTimeRunnable);
                }
                if (!isScrolling) {
                    // Once the strip comes to rest, seeks one more time to the final position.
                    seekPlayerToPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled also fires for programmatic scrolls; only a user scroll recomputes
                // the time from the list position.
                if (isScrolling) {
                    syncTimeFromScroll();
                    updateTimeText();
                    updateSeekBarProgress();
                    seekPlayerToPosition();
                }
            }
        });

        videoView.setOnCompletionListener(this::onPlaybackCompletion);

        videoView.setOnPreparedListener(this::onPrepared);
    }

    /**
     * 根据当前时间调整列表的滚动位置
     */
    private void scrollFrameListToCurrentTime() {
        // Needs the adapter, the layout manager and a known duration; before prepareVideo, or with
        // a missing duration, it does nothing.
        if (frameAdapter == null || layoutManager == null || durationMs <= 0) return;
        int currentMs = (int)(currentPositionUs / 1000L);
        // 每个条目对应 500ms
        int position = currentMs/500;
        // 限制 position 范围
        position = Math.max(0, Math.min(position, frameAdapter.getItemCount() - 1));
        // Offset 0 aligns the item's left edge with the list's start, which is the inverse of the
        // calculation in syncTimeFromScroll.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    private void onPlayButtonClicked(View v) {
        if (isPlaying) {
            videoView.pause();
            isPlaying = false;
            playButton.setImageResource(R.mipmap.ic_play);
            mainHandler.removeCallbacks(updateTimeRunnable);
        } else {
            videoView.start();
            isPlaying = true;
            playButton.setImageResource(R.mipmap.ic_pause);
            mainHandler.post(updateTimeRunnable);
        }
    }

    /**
     * At the end, the position resets to 0 and every control is refreshed, so the next play starts
     * from the beginning.
     */
    private void onPlaybackCompletion(MediaPlayer mp) {
        isPlaying = false;
        playButton.setImageResource(R.mipmap.ic_play);
        mainHandler.removeCallbacks(updateTimeRunnable);
        currentPositionUs = 0;
        videoView.seekTo(0);
        updateTimeText();
        updateSeekBarProgress();
        scrollFrameListToCurrentTime();
    }

    private void onPrepared(MediaPlayer mp) {
        // Seeks to 0 and pauses so the first frame is shown without autoplay.
        mp.setLooping(false);
        videoView.seekTo(0);
        videoView.pause();
    }

    private void updateSeekBarProgress() {
        if (durationMs > 0) {
            // Converts µs to ms, then scales to 0–1000: 15,000,000 µs of a 60,000 ms video gives
            // 250.
            int progress = (int) (currentPositionUs / 1000L * 1000L / durationMs);
            seekBar.setProgress(progress);
        }
    }

    private void updateTimeText() {
        timeText.setText(String.format("%s / %s", formatTime(currentPositionUs / 1000L), formatTime(durationMs)));
    }

    /**
     * 从帧列表滚动位置同步回当前时间
     */
    private void syncTimeFromScroll() {
        if (layoutManager == null) return;
        // The scroll position is read from the first visible child, because the list exposes no
        // absolute offset here.
        View firstItem = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        if (firstItem == null) return;
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        // 通过首项 left 计算偏移
        int left = firstItem.getLeft();
        // Pixels scrolled from the strip's start: each item is PX_PER_SECOND wide, and left turns
        // negative once the item is partly off screen. Example: firstPos 3 and left -50 give 750 +
        // 50 = 800 px.
        int scrollOffset = firstPos * PX_PER_SECOND - left;
        // 像素偏移换算为微秒（每像素 2000 微秒）
        long positionUs = (long) (scrollOffset / 0.5f * 1000);
        // Clamped to the video length in case the list scrolls past the last item.
        positionUs = Math.max(0, Math.min(positionUs, durationUs));
        currentPositionUs = positionUs;
        // 向下对齐到帧间隔
        currentPositionUs = (currentPositionUs / frameIntervalUs) * frameIntervalUs;
        updateTimeText();
    }

    /**
     * Default until readFrameRate returns; it is also used when that method reports a rate of zero
     * or less.
     */
    private float frameRate = 25f;

    private void loadVideoInfo() {
        try {
            // Stops any current playback on the main thread before the new retriever opens the
            // file.
            mainHandler.post(this::resetPlayer);
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                durationMs = Long.parseLong(durationStr);
                durationUs = durationMs * 1000;
            }
            frameRate = readFrameRate(videoPath);
            if (frameRate <= 0) frameRate = 25f;
            // Integer microseconds per frame; 1,000,000 / 25 = 40,000.
            frameIntervalUs = (long) (1_000_000 / frameRate);

            // Hands back to the main thread only after the duration and the interval are known,
            // since prepareVideo and the listeners rely on them. Any exception before this point
            // shows the load error instead.
            mainHandler.post(this::prepareVideo);
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(this::showLoadError);
        }
    }

    private void resetPlayer() {
        isPlaying = false;
        playButton.setImageResource(R.mipmap.ic_play);
        mainHandler.removeCallbacks(updateTimeRunnable);
        videoView.stopPlayback();
    }

    private void prepareVideo() {
        setupFrameAdapter();
        videoView.setVideoPath(videoPath);
        currentPositionUs = 0;
        updateTimeText();
        seekBar.setProgress(0);
        // Posted to the list so the first scroll runs after the adapter's items have been laid
        // out.
        frameList.post(this::syncFrameList);
    }

    private void syncFrameList() {
        scrollFrameListToCurrentTime();
    }

    private void showLoadError() {
        Toast.makeText(this, "视频加载失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * 从第一条视频轨道读取帧率；轨道无帧率信息时返回 30，其余情况返回 25
     */
    private float readFrameRate(String filePath) {
        MediaExtractor extractor = null;
        try {
            // Only the first track whose MIME type starts with "video/" is considered; the loop
            // returns as soon as it finds one.
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        return format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    return 30f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when there is no video track or the extractor throws.
        return 25f;
    }

}
