/*
 * Converts a GIF into an MP4 file in the video directory with FFmpeg, then offers to open the
 * record screen. initData shows the GIF from the intent path, or finishes if the file is missing.
 * The save menu runs convertToVideo, which builds the command on an IO thread and handles FFmpeg's
 * result on the UI thread. The output name comes from the name field. It is prefilled with a
 * generated name, and a new name is generated if the field is left empty.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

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

import util.FileUtil;
import util.MediaFileUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

public class Gif2VideoActivity extends DdpActivity {

    private GifImageView gifView;
    private EditText nameInput;
    private String filePath;

    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, Gif2VideoActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return 2131492908;
    }

    private void convertToVideo() {
        LoadingDialog2.show(this, getString(2131820802));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                String name = nameInput.getText().toString();
                // An empty field falls back to a newly generated name, so the output always has a
                // base name before .mp4.
                if (TextUtils.isEmpty(name)) {
                    name = FileUtil.generateFileName();
                }
                // With the name "cat", the output is the video directory plus /cat.mp4. The -y
                // flag below overwrites an existing file of that name without asking.
                String saveFilePath = StoragePaths.getVideoDir() + "/" + name + ".mp4";

                FFmpegCommandList ffmpegCommandList = new FFmpegCommandList();
                ffmpegCommandList.add("-y");//不询问，默认复写
                ffmpegCommandList.add("-i");
                ffmpegCommandList.add(filePath);
                ffmpegCommandList.add("-vf");
                // Scales to 720 pixels wide. -2 chooses the height that keeps the aspect ratio,
                // rounded to an even number as yuv420p encoding needs.
                ffmpegCommandList.add("scale=720:-2");
                ffmpegCommandList.add("-pix_fmt");
                // Forces the widely playable yuv420p pixel format instead of one derived from the
                // GIF's palette colours.
                ffmpegCommandList.add("yuv420p");
                ffmpegCommandList.add("-preset");
                // superfast trades a larger file for faster encoding.
                ffmpegCommandList.add("superfast");
                ffmpegCommandList.add(saveFilePath);

                FFmpegKit.executeWithArgumentsAsync(ffmpegCommandList.build(), new FFmpegSessionCompleteCallback() {
                    @Override
                    public void apply(FFmpegSession session) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                // The loading dialog is dismissed whatever the outcome. The new
                                // file is scanned and announced only on success.
                                if (ReturnCode.isSuccess(session.getReturnCode())) {
                                    MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{saveFilePath}, null);
                                    ConfirmDialog confirmDialog = new ConfirmDialog();
                                    confirmDialog.show(Gif2VideoActivity.this,
                                            String.format(getString(2131820849),saveFilePath),
                                            new OnDialogButtonListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    RecordActivity.startRecordWithType(Gif2VideoActivity.this, 1);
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
                            }
                        });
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
        toolbar.setTitle(2131820930);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gifView = findViewById(R.id.image_view);
        nameInput = findViewById(R.id.name_input);
        // Prefilled so that saving without typing still gives a fresh file name.
        nameInput.setText(FileUtil.generateFileName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558403, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.save_menu) {
                convertToVideo();
            }
        }
        // Every item, including unrecognised ones, is reported as handled.
        return true;
    }
}
