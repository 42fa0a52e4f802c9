/*
 * Plays a GIF backwards by running FFmpeg's reverse filter into a cache file, previews the result,
 * and saves the current preview to the image directory. filePath is the original from the intent.
 * It is the only input ever passed to reverseGif, so repeated taps reverse the original again
 * rather than toggling. outputPath holds the last successful result, and saveGif falls back to the
 * original when nothing has been reversed yet. The cache directory is deleted on an IO thread when
 * the screen is destroyed.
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

import dialog.BaseDialog;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;

import helper.ConfirmDialog;
import helper.StoragePaths;

import listener.OnDialogButtonListener;

import pl.droidsonroids.gif.GifImageView;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

public class GifBackActivity extends DdpActivity {

    private GifImageView gifView;
    private String filePath;
    /**
     * Empty until a reversal succeeds. From then on it is the cache file being previewed, which
     * saveGif copies.
     */
    private String outputPath;

    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, GifBackActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return 2131492909;
    }

    /**
     * 保存Gif文件
     */
    private void saveGif() {
        // Before any successful reversal, saving copies the untouched original.
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = filePath;
        }
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Each save gets a freshly generated name, so saving twice produces two files.
                String saveFilePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".gif";
                FileUtil.copyFile(new File(outputPath), new File(saveFilePath));
                // The copy runs off the UI thread. Media scanning and the dialog are posted back
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{saveFilePath}, null);
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.show(GifBackActivity.this,
                                String.format(getString(2131820841), saveFilePath),
                                new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(GifBackActivity.this);
                                        return false;
                                    }
                                },
                                new OnDialogButtonListener() {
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

    /**
     * 倒转播放
     *
     * @param filePath 文件完成路径
     */
    private void reverseGif(String filePath) {
        LoadingDialog2.show(this, getString(2131820911));
        // outputPath takes the new cache name only once FFmpeg succeeds; nanoTime gives each reversal
        // its own file.
        final String resultPath = CacheDirUtil.getCacheDir() + "/" + System.nanoTime() + ".gif";

        FFmpegCommandList ffmpegCommandList = new FFmpegCommandList();
        ffmpegCommandList.add("-i");
        ffmpegCommandList.add(filePath);
        ffmpegCommandList.add("-vf");
        // The reverse filter buffers every frame in memory before writing, so longer GIFs need
        // more memory.
        ffmpegCommandList.add("reverse");
        // The .gif extension on the output path makes FFmpeg write a GIF.
        ffmpegCommandList.add(resultPath);
        FFmpegKit.executeWithArgumentsAsync(ffmpegCommandList.build(), new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            outputPath = resultPath;
                            Uri uri = Uri.fromFile(new File(outputPath));
                            gifView.setImageURI(uri);
                        } else if (ReturnCode.isCancel(session.getReturnCode())) {
                            ToastUtil.showError(MApplication.getInstance(), getString(2131821557));
                        } else {
                            String errorMsg = session.getFailStackTrace() != null ? session.getFailStackTrace() : "未知错误";
                            ToastUtil.showError(MApplication.getInstance(), getString(2131821557) + ":" + errorMsg);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        filePath = getIntent().getStringExtra("FILE_PATH");
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            Uri uri = Uri.fromFile(new File(filePath));
            gifView.setImageURI(uri);
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(2131820912);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gifView = findViewById(R.id.image_view);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always reverses the intent's original file, not the last result.
                reverseGif(filePath);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558403, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Deletes the whole cache directory in the background, including the reversed files this
        // screen produced.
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
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.save_menu) {
                saveGif();
            }
        }
        // Every item is reported as handled, whether or not it matched.
        return true;
    }
}
