/*
 * Rotates a GIF that a caller passes in through the FILE_PATH extra by quarter turns, previews
 * each result, and saves it on request. Every tap raises rotateCount and rebuilds the whole
 * rotation from the original file with ffmpeg. The result goes into a timestamp-named cache file,
 * and a successful run records it in outputPath. Saving copies outputPath, or the original file if
 * no rotation has succeeded, into the image directory on an IO thread and then shows a dialog.
 * Leaving the screen deletes the cache directory.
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
 * Function:GIF旋转
 */
public class GifRotateActivity extends DdpActivity {

    private GifImageView imageView;
    /**
     * Source GIF from the intent; every rotation starts again from this file.
     */
    private String filePath;
    /**
     * Cache path of the last successful rotation. It stays empty until one succeeds.
     */
    private String outputPath;
    /**
     * Number of quarter turns beyond the first. It starts at -1 so the first tap, which raises it
     * to 0, gives exactly one turn.
     */
    private int rotateCount = -1;

    @Override
    protected int bindLayout() {
        return R.layout.activity_gif_rotate;
    }

    @Override
    protected void initData() {
        filePath = getIntent().getStringExtra("FILE_PATH");
        // Closes at once if the path is missing or the file doesn't exist. imageView must already
        // have been set by initView.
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
        toolbar.setTitle(R.string.gif_rotate_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = findViewById(R.id.iv_poster);

        findViewById(R.id.gif_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count rises on every tap, even while a run is pending or after one has
                // failed.
                rotateCount++;
                rotateGif(filePath);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_compose, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Deletes the whole cache directory on an IO thread, so unsaved rotations are lost.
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
        Intent intent = new Intent(activity, GifRotateActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    /**
     * Chains rotateCount + 1 transpose=1 filters onto the original file, so the output shows the
     * total rotation so far. Example: on the third tap rotateCount is 2, so the filter is
     * transpose=1,transpose=1,transpose=1, three clockwise quarter turns. The fourth tap brings
     * the image back to its starting orientation. The parameter shadows the field but is given the
     * same value.
     */
    private void rotateGif(String filePath) {
        LoadingDialog2.show(GifRotateActivity.this, GifRotateActivity.this.getString(R.string.warning_doing_rotate));
        int rotate = rotateCount;
        //--- transpose=1(顺时针90度)、 transpose=2(逆时针90度)、transpose=1(顺时针90度)
        StringBuilder vf = new StringBuilder();
        vf.append("transpose=1");
        for (int i = 0; i < rotate; i++) {
            vf.append(",transpose=1");
        }
        // A timestamp name keeps each run's output apart from the others in the cache directory.
        final String path = CacheDirUtil.getCacheDir() + "/" + System.nanoTime() + ".gif";

        FFmpegCommandList ffmpegCommandList = new FFmpegCommandList();
        ffmpegCommandList.add("-i");
        ffmpegCommandList.add(filePath);
        ffmpegCommandList.add("-vf");
        ffmpegCommandList.add(vf.toString());
        ffmpegCommandList.add(path);

        // The completion callback runs off the main thread, so view updates go through
        // runOnUiThread.
        FFmpegKit.executeWithArgumentsAsync(ffmpegCommandList.build(), new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(final FFmpegSession session) {
                GifRotateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        // Only success updates outputPath and the preview. A cancel shows a plain
                        // failure toast; other codes add the fail stack trace, or fixed text when
                        // that is null.
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            outputPath = path;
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
     * Falls back to the original when no rotation has succeeded. The copy runs on an IO thread,
     * and the scan and dialog are then posted to the UI thread.
     */
    private void saveGif() {
        if (TextUtils.isEmpty(outputPath))
            outputPath = filePath;
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                //执行保存动作
                final String savePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".gif";
                FileUtil.copyFile(new File(outputPath), new File(savePath));

                //执行提示语
                GifRotateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{savePath}, null);
                        ConfirmDialog dialog = new ConfirmDialog();
                        // The message shows the saved path. The first button opens RecordActivity,
                        // and the second does nothing further.
                        dialog.show(GifRotateActivity.this, String.format(GifRotateActivity.this.getString(R.string.warning_save_to_where), savePath),
                                new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(GifRotateActivity.this);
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
