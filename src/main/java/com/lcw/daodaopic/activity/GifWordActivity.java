/*
 * Shows a GIF, burns a fixed caption into it with an FFmpeg drawtext run off the UI thread, and
 * copies the result into the image directory on request. start passes the source path as an extra,
 * and getData reads and displays it. Each finished add writes a new temp GIF, which becomes both
 * the shown image and the input of the next add, so captions stack. Saving needs at least one
 * finished add, and onDestroy clears the temp directory.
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

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.DialogClickListener;

import dialog.Dialog;

import dialog.LoadingDialog;

import helper.StoragePaths;
import helper.DialogBuilder;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

import top.tordedor.foundation.manager.ThreadManager;

/**
 * GIF加字
 **/

public class GifWordActivity extends DdpActivity {

    private GifImageView gifImageView;

    /**
     * Input path for FFmpeg. After each finished add it is replaced by that run's output, so the
     * next caption is drawn on the already captioned GIF.
     */
    private String filePath;
    /**
     * Null until the first add finishes, and written only on the UI thread. It always points at
     * the newest temp output.
     */
    private String processedPath;

    /**
     * The path goes under the "FILE_PATH" key that getData reads back, so the two strings must
     * stay equal.
     */
    public static void start(Activity activity, String filePath){
        Intent intent = new Intent(activity, GifWordActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.gif_word_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gifImageView = findViewById(R.id.giv_image);
        findViewById(R.id.tv_add_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addWordText();
            }
        });
    }

    /**
     * 获取参数
     */
    @Override
    protected void getData() {
        //gif图片路径
        filePath = getIntent().getStringExtra("FILE_PATH");

        // An empty extra or a file that no longer exists closes the screen before anything is
        // loaded, so later code can assume filePath names an existing file.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()){
            finish();
            return;
        }

        // Relies on gifImageView having been assigned in initView.
        Uri imageUri = Uri.fromFile(new File(filePath));
        gifImageView.setImageURI(imageUri);
    }

    /**
     * 绑定菜单项
     *
     * @param menu 菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the GIF-compress menu; only its action_save item is handled here, and it routes
        // to saveGif.
        getMenuInflater().inflate(R.menu.menu_compress_gif, menu);
        return true;
    }

    /**
     * 设置菜单项的点击事件
     *
     * @param item 菜单项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (null != item) {
            //返回
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_save) {
                saveGif();
            }
        }
        // Returns true for every item, including ids that match neither branch.
        return true;
    }

    private void saveGif() {
        // processedPath stays empty until the first add has finished, so saving before any
        // text is added only shows a warning.
        if (TextUtils.isEmpty(processedPath)){
            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.toast_gif_rotate_params));
            return;
        }
        // The copy runs on the IO pool. outPath gets a freshly generated name on each save, so
        // saving twice gives two separate files.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                //拷贝到相册
                String outPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".gif";
                FileUtil.copyFile(new File(processedPath), new File(outPath));

                // Media scanning and the dialog touch the UI, so they run back on the main thread
                // once the copy has returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //通知刷新图库
                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{outPath}, null);

                        DialogBuilder builder = new DialogBuilder();
                        builder.showConfirmDialog(GifWordActivity.this, String.format(
                                getString(R.string.dialog_save_image_success), outPath),
                                new DialogClickListener() {
                                    @Override
                                    public boolean onClick(Dialog dialog, View v) {
                                        // The confirm button opens the recording screen; the other
                                        // button does nothing extra.
                                        RecordActivity.startRecord(GifWordActivity.this);
                                        return false;
                                    }
                                }, new DialogClickListener() {
                                    @Override
                                    public boolean onClick(Dialog dialog, View v) {
                                        return false;
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * 添加文字
     */
    private void addWordText() {
        // Shown before the work starts. The finish, cancel and error callbacks each dismiss it;
        // progress does not.
        LoadingDialog.show(GifWordActivity.this, getString(R.string.gif_rotate_dialog_loading));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // The output path is fixed before FFmpeg runs, so it is the same path the finish
                // callback loads. It becomes the path that saveGif copies only once the run
                // finishes. Each run gets a fresh name in the temp dir.
                final String outputPath = CacheDirUtil.getCacheDir() + "/" + FileUtil.generateFileName() + ".gif";

                //添加文字：调用drawtext滤镜
                RxFFmpegCommandList list = new RxFFmpegCommandList();
                list.clearCommands();
                list.add("ffmpeg");
                list.add("-i");
                list.add(filePath);
                list.add("-vf");
                // The caption's position comes from the view's size in screen pixels, not the
                // GIF's own size. For example, a 1080×720 view gives x=540:y=360, and this point
                // is then applied in the GIF's pixel grid.
                list.add("drawtext=text='我是测试文字':x=" + (gifImageView.getWidth() / 2) + ":y=" + (gifImageView.getHeight() / 2));
                list.add(outputPath);
                // The run is asynchronous, so each callback posts back to the UI thread before it
                // touches views or fields.
                RxFFmpegInvoke.getInstance().runCommandAsync(list.build(), new RxFFmpegInvoke.IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                // processedPath is set before filePath is changed, so saving and
                                // the next add both use this output.
                                processedPath = outputPath;
                                //加载gif图片
                                Uri imageUri = Uri.fromFile(new File(processedPath));
                                filePath = processedPath;
                                gifImageView.setImageURI(imageUri);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {

                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                // On error both paths stay unchanged, so the previous result can
                                // still be saved and captioned again.
                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.toast_gif_action_error));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes the whole temp directory, including every add output and the file
                // processedPath points to.
                FileUtil.deleteFile(new File(CacheDirUtil.getCacheDir()));
            }
        });

        super.onDestroy();
    }

    @Override
    protected int bindLayout() {
        // Layout must contain tl_actionBar, giv_image and tv_add_word, which initView looks up.
        return R.layout.activity_gif_word;
    }
}
