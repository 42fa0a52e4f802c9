/*
 * Lets the user trim a video, pick a frame rate and an output scale, and export that clip as a GIF
 * through FFmpegKit. A video path comes from the launching intent or from a picker event. It is
 * handed to the VideoView and to loadMediaInfo, which reads the duration and the display-oriented
 * size and resets the clip range. The DurView then reports each trimmed range into startTime and
 * endTime, and the seek bars write frameRate and the output size. Bar changes are undone for users
 * who are not logged in or not members. A repeating Handler task shows the playback time and loops
 * playback inside the range, and exportGif builds the FFmpeg arguments from this shared state.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.durview.DurView;
import com.lcw.daodaopic.view.durview.MediaFileInfo;

import java.io.File;

import event.ImageReviewEvent;
import event.ImageSelectedEvent;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.DateFormatUtil;
import util.FileUtil;
import util.CacheDirUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;
import top.tordedor.foundation.utils.ffmepg.FFmpegUtil;

public class Video2GifActivity extends DdpActivity {

    private String videoPath;
    private ImageView playIcon;
    private VideoView videoView;
    private EditText outputNameEdit;//输出文件名

    //元数据
    private long duration;
    /**
     * Output size in pixels, derived in the size bar listener as a percentage of originalWidth and
     * originalHeight and passed to FFmpeg as -s.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Frames per second passed to FFmpeg as -r; it starts at 1 and is replaced by the truncated
     * left value of the fps bar whenever that bar changes.
     */
    private int frameRate = 1;
    /**
     * Size as displayed: loadMediaInfo swaps the stored width and height when the rotation is 90
     * or 270 degrees.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Clip bounds in milliseconds from the start of the video; loadMediaInfo sets them to 0 and
     * the full duration, and the DurView listener overwrites them on every range change.
     */
    private long startTime;
    private long endTime;

    //UI
    private TextView durationText;
    private RangeSeekBar sizeSeekBar;
    private RangeSeekBar fpsSeekBar;
    private TextView currentTimeText;//当前播放时间
    private DurView durView;//视频截取


    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Time of the last accepted export tap; taps within 3000 ms of it are ignored.
     */
    private long lastClickTime = 0;//上一次点击时间
    private ConfirmDialog dialogHelper = new ConfirmDialog();


    @Override
    protected int bindLayout() {
        return 2131492994;
    }

    @Override
    protected void initData() {
        // Uses videoView and durView, so initView must already have run; with an empty or absent
        // path nothing is loaded and the metadata fields keep their defaults.
        videoPath = getIntent().getStringExtra("videoPath");
        if (!TextUtils.isEmpty(videoPath)) {
            //设置视频路径
            videoView.setVideoPath(videoPath);

            //设置媒体数据
            MediaFileInfo mediaFileInfo = loadMediaInfo(videoPath);
            durView.setMediaFileInfo(mediaFileInfo);
        }
    }

    @Override
    protected void initView() {
        //标题
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131821628));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //播放
        playIcon = findViewById(R.id.iv_play_icon);
        videoView = findViewById(R.id.videoView);
        // Starting and then pausing leaves the prepared player paused instead of playing, and
        // looping makes playback restart when the file ends.
        videoView.setOnPreparedListener(mp -> {
            mp.start();
            mp.pause();
            mp.setLooping(true);//重复播放
        });
        findViewById(R.id.layer_video).setOnClickListener(view -> onPlayClick(view));

        //输出文件名
        outputNameEdit = findViewById(R.id.et_name);
        outputNameEdit.setText(FileUtil.generateFileName());

        //选择其他文件
        findViewById(R.id.tv_pick_file).setOnClickListener(view -> onPickClick(view));

        //FPS
        fpsSeekBar = findViewById(R.id.frame_rate_seek_bar);
        fpsSeekBar.setIndicatorText(String.format(getString(2131821624), 0));
        fpsSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Fractional thumb positions are truncated, e.g. 12.7 becomes 12 fps.
                int lowRange = (int) min;
                frameRate = lowRange;
                fpsSeekBar.setIndicatorText(String.format(getString(2131821624), frameRate));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Membership is checked only when a drag ends, so a user who is not logged in or
                // not a member sees the value change while dragging and then sees it snap back to
                // 50 percent and 16 fps.
                if (!UserManager.isLoggedIn()) {//未登录
                    resetSeekBars();
                    LoginActivity.start(Video2GifActivity.this);
                    return;
                }
                if (!UserManager.isVip()) {//非会员
                    resetSeekBars();
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821538));
                    OpenVipActivity.start(Video2GifActivity.this);
                }
            }
        });

        //Size
        sizeSeekBar = findViewById(R.id.scale_seek_bar);
        sizeSeekBar.setIndicatorText("0 x 0");
        sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // At exactly 100 the original size is used unchanged; otherwise both sides scale
                // by min percent and truncate, e.g. 1920x1080 at 50 gives 960x540 and a width of
                // 1921 at 50 gives 960.
                if (min == 100) {
                    outputWidth = originalWidth;
                    outputHeight = originalHeight;
                    sizeSeekBar.setIndicatorText(originalWidth + " x " + originalHeight);
                } else {
                    outputWidth = (int) (originalWidth * 1.0F / 100 * min);
                    outputHeight = (int) (originalHeight * 1.0F / 100 * min);
                    sizeSeekBar.setIndicatorText(outputWidth + " x " + outputHeight);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                if (!UserManager.isLoggedIn()) {//未登录
                    resetSeekBars();
                    LoginActivity.start(Video2GifActivity.this);
                    return;
                }
                if (!UserManager.isVip()) {//非会员
                    resetSeekBars();
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821538));
                    OpenVipActivity.start(Video2GifActivity.this);
                }
            }
        });

        //下降一帧
        findViewById(R.id.end_last_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate as the drag handlers; for non-members the size and fps are set inline
                // to 50 and 16, the same values resetSeekBars uses.
                if (!UserManager.isLoggedIn()) {//未登录
                    resetSeekBars();
                    LoginActivity.start(Video2GifActivity.this);
                    return;
                }
                //非会员
                if (!UserManager.isVip()) {
                    sizeSeekBar.setProgress(50);
                    fpsSeekBar.setProgress(16);
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821538));
                    OpenVipActivity.start(Video2GifActivity.this);
                    return;
                }

                // Steps one frame down from the current left thumb and clamps at 1, so at 1 fps
                // the bar stays at 1.
                int newValue = (int) (fpsSeekBar.getLeftSeekBar().getProgress() - 1);
                if (newValue < 1) {
                    newValue = 1;
                }
                fpsSeekBar.setProgress(newValue);
            }
        });

        //加一帧
        findViewById(R.id.end_add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {//未登录
                    resetSeekBars();
                    LoginActivity.start(Video2GifActivity.this);
                    return;
                }
                //非会员
                if (!UserManager.isVip()) {
                    sizeSeekBar.setProgress(50);
                    fpsSeekBar.setProgress(16);
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821538));
                    OpenVipActivity.start(Video2GifActivity.this);
                    return;
                }

                int newValue = (int) (fpsSeekBar.getLeftSeekBar().getProgress() + 1);
                // Upper clamp, so stepping from 30 fps leaves the bar at 30.
                if (newValue > 30) {
                    newValue = 30;
                }
                fpsSeekBar.setProgress(newValue);
            }
        });

        //下调
        findViewById(R.id.scale_end_last_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {//未登录
                    resetSeekBars();
                    LoginActivity.start(Video2GifActivity.this);
                    return;
                }
                //非会员
                if (!UserManager.isVip()) {
                    sizeSeekBar.setProgress(50);
                    fpsSeekBar.setProgress(16);
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821538));
                    OpenVipActivity.start(Video2GifActivity.this);
                    return;
                }

                // Size steps by one percent; this clamp and the one in the add handler keep it
                // within 1 to 100.
                int newValue = (int) (sizeSeekBar.getLeftSeekBar().getProgress() - 1);
                if (newValue < 1) {
                    newValue = 1;
                }
                sizeSeekBar.setProgress(newValue);
            }
        });

        //上调
        findViewById(R.id.scale_end_add_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {//未登录
                    resetSeekBars();
                    LoginActivity.start(Video2GifActivity.this);
                    return;
                }
                //非会员
                if (!UserManager.isVip()) {
                    sizeSeekBar.setProgress(50);
                    fpsSeekBar.setProgress(16);
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821538));
                    OpenVipActivity.start(Video2GifActivity.this);
                    return;
                }

                int newValue = (int) (sizeSeekBar.getLeftSeekBar().getProgress() + 1);
                if (newValue > 100) {
                    newValue = 100;
                }
                sizeSeekBar.setProgress(newValue);
            }
        });

        //视频截取
        durView = findViewById(R.id.durView);
        durView.setRangeChangeListener(new DurView.RangeChangeListener() {
            @Override
            public void onRangeChanged(int leftIndicatorTime, int rightIndicatorTime) {
                // The field duration is not changed by this listener.
                long rangeMs = rightIndicatorTime - leftIndicatorTime;
                durationText.setText(String.format(getString(2131821623), DateFormatUtil.formatDuration(rangeMs)));
                videoView.seekTo(leftIndicatorTime);
                startTime = leftIndicatorTime;
                endTime = rightIndicatorTime;
            }

            @Override
            public void onRangeFinished() {
            }
        });

        currentTimeText = findViewById(R.id.tv_currentTime);
        durationText = findViewById(R.id.tv_duration);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(2131820877));

        // First tick one second after setup; the runnable then re-posts itself every 200 ms until
        // onDestroy removes all callbacks.
        handler.postDelayed(progressRunnable, 1000L);
    }

    //定时刷新播放时间，到达截取结束位置时回到开始位置
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // videoView is set to null in onDestroy, so this check skips the update while the task
            // still re-posts itself.
            if (videoView != null) {
                long currentPosition = videoView.getCurrentPosition();
                String timeText = DateFormatUtil.formatDuration(currentPosition) + "/" + DateFormatUtil.formatDuration(duration);
                String text = String.format(Video2GifActivity.this.getString(2131821629), timeText);
                currentTimeText.setText(text);//显示当前播放时间

                // The gap is absolute, so any sample within 100 ms either side of endTime counts
                // as the end; e.g. with endTime 5000 a sample at 4930 seeks back to startTime.
                long mm = Math.abs(currentPosition - endTime);
                if (mm <= 100) {//到达结束时间
                    videoView.seekTo((int) startTime);//从头开始播放
                }
            }
            handler.postDelayed(this, 200);
        }
    };

    private void onPlayClick(View view) {
        if (videoView != null && videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    private void onPickClick(View view) {
        // Opens the picker for a single item, tagged with the type that onImageSelectedEvent
        // matches in order to replace the current video.
        MediaPickerActivity.start(this, 1, "TYPE_IMAGE_GIF_REPLACE", 1);
    }

    /**
     * The extra key must match the one initData reads.
     */
    public static void start(Activity context, String videoPath) {
        Intent intent = new Intent(context, Video2GifActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    /**
     * Output goes to the output dir as "<name up to first dot>_.gif", and -y overwrites an earlier
     * export of the same video. A name with no dot is used whole.
     */
    private void exportGif() {
        pauseVideo();

        // The dialog cannot be cancelled, so it blocks the screen until the FFmpeg callback closes
        // it.
        progressDialog.show();

        String displayName = FileUtil.getFileName(videoPath);
        int dotIndex = displayName.indexOf(".");
        String baseFileName = dotIndex >= 0 ? displayName.substring(0, dotIndex) : displayName;
        final String gifSavePath = StoragePaths.getImageDir() + File.separator + baseFileName + "_.gif";

        FFmpegCommandList commandList = new FFmpegCommandList();
        commandList.add("-y");
        // With -ss and -t placed before -i, FFmpeg applies them to the input, so it seeks to
        // startTime and reads only the clip length.
        commandList.add("-ss");
        commandList.add(DateFormatUtil.formatDuration(startTime));//开始位置
        commandList.add("-t");
        // Length in seconds from the millisecond bounds, e.g. 1500 to 4000 gives 2.5.
        commandList.add(String.valueOf((endTime - startTime) * 1.0F / 1000));//时长
        commandList.add("-i");
        commandList.add(FFmpegUtil.escapeFFmpegPath(videoPath));//输入文件
        commandList.add("-r");
        commandList.add(String.valueOf(frameRate));//帧率
        commandList.add("-s");
        commandList.add(outputWidth + "x" + outputHeight);
        commandList.add("-preset");
        commandList.add("superfast");
        commandList.add(FFmpegUtil.escapeFFmpegPath(gifSavePath));//输出文件

        // 异步执行
        FFmpegKit.executeWithArgumentsAsync(commandList.build(),
                new FFmpegSessionCompleteCallback() {
                    @Override
                    public void apply(FFmpegSession session) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Three outcomes: success shows the path and file size in a dialog
                                // and scans the file; cancel or failure only closes the progress
                                // dialog and shows a toast, and a failure also appends the stack
                                // trace or a fallback text.
                                if (ReturnCode.isSuccess(session.getReturnCode())) {
                                    progressDialog.cancel();

                                    dialogHelper.show(Video2GifActivity.this, String.format(getString(2131820766), gifSavePath, FileUtil.formatFileSize(new File(gifSavePath).length())),
                                            (dialog, v) -> {
                                                // The positive action of the result dialog opens
                                                // RecordActivity.
                                                RecordActivity.startRecord(Video2GifActivity.this);
                                                return false;
                                            }, (dialog, v) -> false);
                                    // Registers the new GIF with the media scanner so other apps
                                    // can list it.
                                    MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{gifSavePath}, null);
                                } else if (ReturnCode.isCancel(session.getReturnCode())) {
                                    progressDialog.cancel();
                                    ToastUtil.show(MApplication.getInstance(), getString(2131821557));
                                } else {
                                    String errorMessage = session.getFailStackTrace() != null
                                             ? session.getFailStackTrace() : "未知错误";
                                    progressDialog.cancel();
                                    ToastUtil.show(MApplication.getInstance(), getString(2131821557) + ":" + errorMessage);
                                }
                            }
                        });
                    }
                });

    }

    //重置SeekBar
    private void resetSeekBars() {
        // Defaults used whenever a gate rejects a change: 50 percent size and 16 fps.
        sizeSeekBar.setProgress(50);
        fpsSeekBar.setProgress(16);
    }

    private void setLimitedSeekBars() {
        sizeSeekBar.setProgress(30);
        fpsSeekBar.setProgress(8);
    }

    //暂停
    private void pauseVideo() {
        // Acts only while playing, so the play icon reappears only on a real pause.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    //播放
    private void playVideo() {
        if (videoView != null) {
            videoView.start();
            playIcon.setVisibility(View.GONE);
        }
    }

    //加载媒体信息
    public MediaFileInfo loadMediaInfo(String inputFile) {
        MediaFileInfo fileInfo = new MediaFileInfo();
        fileInfo.path = inputFile;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(inputFile);
            fileInfo.path = inputFile;
            fileInfo.duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            fileInfo.bitrate = parseMetadataInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            fileInfo.width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            fileInfo.height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            fileInfo.rotation = parseMetadataInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            duration = fileInfo.duration;

            // Swaps for portrait rotation, e.g. a stored 1920x1080 at 90 degrees becomes 1080 wide
            // and 1920 high.
            if (fileInfo.rotation == 90 || fileInfo.rotation == 270) {
                originalWidth = fileInfo.height;
                originalHeight = fileInfo.width;
            } else {
                originalWidth = fileInfo.width;
                originalHeight = fileInfo.height;
            }
            if (UserManager.isVip()) {
                setLimitedSeekBars();
            } else {
                resetSeekBars();
            }

            String timeText = DateFormatUtil.formatDuration(0L) + "/" + DateFormatUtil.formatDuration(duration);
            currentTimeText.setText(String.format(getString(2131821629), timeText));
            durationText.setText(String.format(getString(2131821623), DateFormatUtil.formatDuration(fileInfo.duration)));

            // Resets the clip to the whole video, so a newly loaded file does not inherit the
            // previous range.
            startTime = 0;
            endTime = duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed even when parsing fails; the catch
                // is there because release declares IOException.
                metadataRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return fileInfo;
    }

    /**
     * A missing bitrate or rotation becomes 0 instead of failing; a non-numeric string still
     * throws.
     */
    private static int parseMetadataInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void imageReviewEvent(ImageReviewEvent event) {
        // Reopens the picker with the same replace tag, so its result is handled by
        // onImageSelectedEvent.
        MediaPickerActivity.start(this, 1, "TYPE_IMAGE_GIF_REPLACE", 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558435, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        //清空App缓存
        CacheDirUtil.clearCache();

        //清理Handler
        if (handler != null) {
            // A null token removes every pending post, which stops the progress loop.
            handler.removeCallbacksAndMessages(null);
        }

        //清理VideoView
        if (videoView != null) {
            videoView.stopPlayback();
            // Setting it to null makes the null checks in the progress task, onPlayClick and
            // pauseVideo skip their work after destruction.
            videoView = null;
        }
        //清理音频引用
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(null);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // Only events tagged with the replace type are handled; it takes the first selected file,
        // so the list must be non-empty, and it then repeats the loading steps of initData.
        if ("TYPE_IMAGE_GIF_REPLACE".equals(event.type)) {
            videoPath = event.mediaFiles.get(0).getPath();
            videoView.setVideoPath(videoPath);
            //设置媒体数据
            MediaFileInfo mediaFileInfo = loadMediaInfo(videoPath);
            durView.setMediaFileInfo(mediaFileInfo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                onBackPressed();
            } else if (itemId == R.id.convert) {
                long currentTime = System.currentTimeMillis();
                // Debounce, e.g. taps at 10000 and 12000 ms start only one export.
                if (currentTime - lastClickTime > 3000) {
                    lastClickTime = currentTime;
                    exportGif();
                }
            }
        }
        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the preview when the screen leaves the foreground, and the play icon shows again.
        pauseVideo();
    }


}
