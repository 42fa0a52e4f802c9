/*
 * Applies a horizontal or vertical flip to a GIF that a caller passes in through the FILE_PATH
 * extra, previews the result, and saves it on request. Each button runs ffmpeg on the original
 * file and writes a timestamp-named file into the cache directory. A successful run stores that
 * path in outputPath and shows it. Saving copies outputPath, or the original file if no flip has
 * succeeded yet, into the image directory on an IO thread and then confirms with a dialog. Leaving
 * the screen deletes the cache directory.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;

import helper.ConfirmDialog;
import helper.StoragePaths;

import pl.droidsonroids.gif.GifImageView;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

/**
 * Function:GIF镜像
 */
public class GifMirrorActivity extends DdpActivity {

    private GifImageView imageView;
    /**
     * Source GIF taken from the launching intent; every filter run reads from this file.
     */
    private String filePath;
    /**
     * Cache path of the last successful filter result. It stays empty until a run succeeds.
     */
    private String outputPath;

    @Override
    protected int bindLayout() {
        return R.layout.activity_gif_mirror;
    }

    @Override
    protected void initData() {
        // The screen closes at once if the path is missing or the file doesn't exist; otherwise
        // the original is previewed. imageView must already have been set by initView.
        filePath = getIntent().getStringExtra("FILE_PATH");
        if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
            this.finish();
        } else {
            Uri uri = Uri.fromFile(new File(filePath));
            imageView.setImageURI(uri);
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gif_mirror_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = findViewById(R.id.iv_poster);

        findViewById(R.id.gif_mirror_h).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter("hflip");
            }
        });
        findViewById(R.id.gif_mirror_v).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter("vflip");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action comes from this menu's menu_save_compose item.
        getMenuInflater().inflate(R.menu.menu_video_compose, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Deletes the whole cache directory on an IO thread, including every flipped result that
        // was not saved.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(new File(CacheDirUtil.getCacheDir()));
            }
        });
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is treated as handled, and every branch returns true.
        if (item == null)
            return true;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_save_compose) {
            saveGif();
        }
        return true;
    }

    // -------------------------------------------------------------------------------------------

    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, GifMirrorActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    /**
     * Always filters the original filePath, never the previous result, so hflip followed by vflip
     * shows only a vertical flip. Naming the output by System.nanoTime() keeps one run from
     * overwriting another.
     */
    private void applyFilter(String filterArg) {
        LoadingDialog2.show(GifMirrorActivity.this, GifMirrorActivity.this.getString(R.string.warning_doing));
        final String resultPath = CacheDirUtil.getCacheDir() + "/" + System.nanoTime() + ".gif";

        FFmpegCommandList ffmpegCommandList = new FFmpegCommandList();
        ffmpegCommandList.add("-i");
        ffmpegCommandList.add(filePath);
        ffmpegCommandList.add("-vf");
        ffmpegCommandList.add(filterArg);
        ffmpegCommandList.add(resultPath);

        // The FFmpegKit completion callback runs off the main thread, so the preview and toasts
        // are updated through runOnUiThread.
        FFmpegKit.executeWithArgumentsAsync(ffmpegCommandList.build(), new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(final FFmpegSession session) {
                GifMirrorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        // Only success updates outputPath and the preview. A cancel shows a plain
                        // failure toast; any other code adds the fail stack trace, or fixed
                        // fallback text when that is null.
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            outputPath = resultPath;
                            Uri uri = Uri.fromFile(new File(outputPath));
                            imageView.setImageURI(uri);
                        } else if (ReturnCode.isCancel(session.getReturnCode())) {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.func_fail));
                        } else {
                            String errorMsg = session.getFailStackTrace() != null ? session.getFailStackTrace() : "未知错误";
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.func_fail) + ":" + errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Falls back to the untouched original when no flip has succeeded. The copy runs on an IO
     * thread, and the media scan and the dialog are posted back to the UI thread after it ends.
     */
    private void saveGif() {
        if (TextUtils.isEmpty(outputPath))
            outputPath = filePath;
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                //执行保存动作
                final String savePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".gif";
                // Each save gets a newly generated name, so saving twice produces two copies.
                FileUtil.copyFile(new File(outputPath), new File(savePath));

                //执行提示语
                GifMirrorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{savePath}, null);
                        ConfirmDialog dialog = new ConfirmDialog();
                        // The message shows the saved path. The first button opens RecordActivity,
                        // and the second does nothing further.
                        dialog.show(GifMirrorActivity.this, String.format(GifMirrorActivity.this.getString(R.string.warning_save_to_where), savePath),
                                new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(GifMirrorActivity.this);
                                        return false;
                                    }
                                }, new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                });
                    }
                });
            }
        });
    }
}
