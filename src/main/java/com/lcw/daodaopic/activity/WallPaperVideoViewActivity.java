/*
 * Plays a wallpaper video full screen in a loop and lets the user download it in normal or high
 * quality. The static start method packs the id and two URLs into the intent. initView must run
 * before initData, because initData plays videoPathPro through the VideoView that initView finds.
 * Both download buttons pass a one-time notice gate kept in a stored flag, then reach
 * downloadWithPermission, which checks or requests storage access before downloadFile fetches the
 * file and reports progress in the shared ProgressDialog. The high-quality path asks the server
 * for its URL first and is VIP-only.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gyf.immersionbar.BarHide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.StringEntity;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.DownloadCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ConfirmDialog;
import helper.DeviceCheck;
import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UserManager;

import util.EventTracker;
import util.DownloadUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.SPUtil;

/**
 * 视频壁纸查看界面
 */
public class WallPaperVideoViewActivity extends DdpActivity {
    //视频播放控件
    private VideoView videoView;
    /*视频ID*/
    private String videoId;
    /*视频路径*/
    private String videoPath, videoPathPro;
    /**
     * Created once in initView with a 0 percent message. downloadFile reuses it for every
     * download, updating the message on each progress tick and cancelling it on success or finish.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int bindLayout() {
        return R.layout.activity_wallpaper_video;
    }

    /**
     * The keys written here must match those read in initData. videoPath is what the normal
     * download fetches, while videoPathPro is what plays and what the high-quality request sends
     * to the server.
     */
    public static void start(Activity from, String videoId, String videoPath, String videoPathPro) {
        Intent intent = new Intent(from, WallPaperVideoViewActivity.class);
        intent.putExtra("VIDEO_ID", videoId);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("VIDEO_PATH_PRO", videoPathPro);
        from.startActivity(intent);
    }

    @Override
    protected void initData() {
        // A loading indicator covers the wait while the video prepares; onPrepared calls
        // LoadingDialog.dismissLoading once playback starts.
        LoadingDialog2.show(this, getString(R.string.base_loading));
        videoId = getIntent().getStringExtra("VIDEO_ID");
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
        videoPathPro = getIntent().getStringExtra("VIDEO_PATH_PRO");
        // Playback needs videoPathPro. When it is null or empty the screen has nothing to show, so
        // it toasts and closes instead of waiting on a player that is never given a source.
        if (!TextUtils.isEmpty(videoPathPro)) {
            videoView.setVideoPath(videoPathPro);
            // Start and looping are applied to the MediaPlayer handed to onPrepared, so they only
            // take effect once the stream is ready, and the loading indicator is removed at that
            // same point.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start(); //开始播放视频
                    mp.setLooping(true);//设置循环播放
                    LoadingDialog.dismissLoading();
                }
            });

        } else {
            ToastUtil.show(this, getString(R.string.wall_paper_video_error));
            finish();
        }
    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.videoView);//获取VideoView对象
        // The MediaController supplies the play, pause and seek overlay for the VideoView.
        android.widget.MediaController mediaController = new MediaController(this);//创建MediaController
        videoView.setMediaController(mediaController);
        //等待框
        progressDialog = new ProgressDialog(this);
        // Formatted with 0 so the message is valid before the first onProgress call replaces it.
        progressDialog.setMessage(String.format(getString(R.string.progress_current), 0));
        //状态栏相关
        mImmersionBar.reset()
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        /*返回*/
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        /*下载*/
        findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag defaults to TRUE, so the notice appears on every download until the
                // user confirms it once; confirming writes FALSE and later taps download straight
                // away. The cast assumes the stored value is a Boolean.
                boolean needTip = (Boolean) SPUtil.get(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", Boolean.TRUE);
                if (needTip) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.show(WallPaperVideoViewActivity.this, WallPaperVideoViewActivity.this.getString(R.string.img_dlg_ask_tip_title),
                            WallPaperVideoViewActivity.this.getString(R.string.img_dlg_ask_tip_not_again),
                            WallPaperVideoViewActivity.this.getString(R.string.img_dlg_ask_tip_content),
                            new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    SPUtil.put(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", Boolean.FALSE);
                                    downloadVideo();
                                    return false;
                                }
                            }, null);
                    // Returning here makes the download wait for the dialog's confirm button
                    // instead of starting at once.
                    return;
                }
                downloadVideo();
            }
        });
        findViewById(R.id.tv_download_high_quality).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same gate and the same flag as the normal download, so confirming
                // the notice on either button clears it for both.
                boolean needTip = (Boolean) SPUtil.get(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", Boolean.TRUE);
                if (needTip) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.show(WallPaperVideoViewActivity.this, WallPaperVideoViewActivity.this.getString(R.string.img_dlg_ask_tip_title),
                            WallPaperVideoViewActivity.this.getString(R.string.img_dlg_ask_tip_not_again),
                            WallPaperVideoViewActivity.this.getString(R.string.img_dlg_ask_tip_content),
                            new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    SPUtil.put(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", Boolean.FALSE);
                                    downloadHighQualityVideo();
                                    return false;
                                }
                            }, null);
                    return;
                }
                downloadHighQualityVideo();
            }
        });
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        EventTracker.trackEvent(EventTracker.EVENT_DOWNLOAD);
        // Example name: videoId 42 and a nanoTime of 9001 give 视频壁纸_429001.mp4 in the video
        // directory, with the id and timestamp joined with no separator. nanoTime keeps repeat
        // downloads of the same video from sharing a name.
        downloadWithPermission(videoPath, StoragePaths.getVideoDir()
                + "/" + "视频壁纸_" + videoId + System.nanoTime() + ".mp4");
    }

    /**
     * 检查存储权限，必要时申请后进行下载
     *
     * @param url  视频地址
     * @param path 保存路径
     */
    private void downloadWithPermission(final String url, final String path) {
        // Downloads at once when the check passes. Otherwise an explanatory dialog that cannot be
        // cancelled comes first, and the system request only starts from its OK button.
        if (DeviceCheck.hasStoragePermission(this)) {
            downloadFile(url, path);
        } else {
            AlertDialogBuilder.show(this, R.string.storage_permission_title, R.string.storage_permission_tip).setCancelable(false)
                    .setOkButton(R.string.base_privacy_dlg_confirm, new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions. url and path
                            // are final so these nested callbacks can capture them and start the
                            // same download after the grant.
                            XXPermissions.with(WallPaperVideoViewActivity.this)
                                    .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            downloadFile(url, path);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            // never is true when further prompts are blocked, so
                                            // the only route left is the permission settings page,
                                            // opened with the denied list. A plain denial shows
                                            // the denied-permission dialog instead.
                                            if (never) {
                                                ToastUtil.show(MApplication.getInstance(), getString(R.string.storage_permission_tip));
                                                XXPermissions.startPermissionActivity(WallPaperVideoViewActivity.this, permissions);
                                            } else {
                                                ConfirmDialog confirmDialog = new ConfirmDialog();
                                                confirmDialog.showPermissionDenied(WallPaperVideoViewActivity.this);
                                            }
                                        }
                                    });
                            return false;
                        }
                    }).setCancelButton(R.string.base_privacy_dlg_disagree,
                    new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Cancel adds no action of its own, so no download is started on this
                            // path.
                            return false;
                        }
                    });
        }
    }

    /**
     * 下载文件
     *
     * @param url  视频地址
     * @param path 保存路径
     */
    private void downloadFile(final String url, final String path) {
        // The ProgressDialog is first shown from onProgress, not before the call, so a download
        // that fails before any progress shows only the failure toast.
        DownloadUtil.download(url, new File(path), new DownloadCallback() {
            @Override
            public void onProgress(int i) {
                // i is formatted into progress_current the same way as the initial 0; calling show
                // on each tick keeps the dialog up.
                progressDialog.setMessage(String.format(getString(R.string.progress_current), i));
                progressDialog.show();
            }

            @Override
            public void onFailure() {
                // Failure only toasts; closing the dialog is left to onFinish.
                ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.img_down_failed));
            }

            @Override
            public void onSuccess(String path) {
                progressDialog.cancel();
                // The path given to onSuccess, not the requested one, is the one passed to the
                // scan.
                MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{path}, null);
                ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.img_down_success));
            }

            @Override
            public void onFinish() {
                // Cancelling here as well as in onSuccess is harmless, since cancel on a dialog
                // that is already dismissed has no effect.
                progressDialog.cancel();
            }
        });
    }

    /**
     * 高清视频下载
     */
    private void downloadHighQualityVideo() {
        EventTracker.trackEvent(EventTracker.EVENT_DOWNLOAD);
        // Non-VIP users are sent to OpenVipActivity with a toast, and no request is made.
        if (UserManager.isVip()) {
            Map<String, String> map = new HashMap<>();
            // The server takes videoPathPro under the key picUrl and answers with the URL to
            // download.
            map.put("picUrl", videoPathPro);
            new HttpUtil().doPost(UrlBuilder.build(ApiUrls.HIGH_QUALITY_VIDEO), map, new StringCallBack() {
                @Override
                public void onFailed(String msg) {
                    ToastUtil.show(MApplication.getInstance(), msg);
                }

                @Override
                public void onSuccess(String data) {
                    // The raw response goes through ResponseDecoder.decode before being parsed as
                    // StringEntity. A null parse result drops the download without a message.
                    // getData supplies the URL handed to the permission check, saved under the
                    // 高清视频壁纸_ prefix.
                    StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(data), StringEntity.class);
                    if (stringEntity != null) {
                        downloadWithPermission(stringEntity.getData(), StoragePaths.getVideoDir()
                                + "/" + "高清视频壁纸_" + videoId + System.nanoTime() + ".mp4");
                    }
                }
            });
        } else {
            OpenVipActivity.start(this);
            ToastUtil.show(this, getString(R.string.new_vip));
        }
    }

    @Override
    public void onDestroy() {
        // stopPlayback ends the player. Nulling the field makes the null checks in onPause and
        // onResume skip any later call.
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pausing here and resuming in onResume keep the video from playing while the activity
            // is not in the foreground.
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }
}
