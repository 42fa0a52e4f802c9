/*
 * Splits a GIF into numbered PNG frames with FFmpeg, shows them in a three-column grid for
 * selection, and copies the selected frames into the image directory as .jpg-named files. initData
 * checks the path from the intent and starts extraction. Extraction runs FFmpeg asynchronously
 * from an IO thread, then fills mediaFiles, the list the adapter holds, and refreshes the grid on
 * the UI thread. Check state lives on each MediaFile, so the grid, select-all and save all read
 * the same objects. The cache directory is cleared before extraction and again in onDestroy.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.GifFrameAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.view.DdpGridLayoutManager;

import dialog.BaseDialog;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import helper.ConfirmDialog;
import helper.StoragePaths;

import listener.OnDialogButtonListener;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

public class Gif2ImageActivity extends DdpActivity {

    /**
     * This is the adapter's backing list. It is cleared and refilled in place rather than
     * replaced, so the adapter created in initView keeps seeing it.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();
    private GifFrameAdapter frameAdapter;

    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, Gif2ImageActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return 2131492907;
    }

    /**
     * 抽帧
     * <p>
     * {@param filePath}
     */
    private void extractFrames(String filePath) {
        LoadingDialog2.show(this, getString(2131820926));
        // Empties the list before the cache is wiped, so no entries from an earlier run stay
        // alongside the new frames.
        mediaFiles.clear();

        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Clearing first leaves only this run's frames in the directory. The nanoTime
                // suffix also tells this run's files apart.
                CacheDirUtil.clearCache();
                String cacheDir = CacheDirUtil.getCacheDir();
                String fileSuffix = String.valueOf(System.nanoTime());
                FFmpegCommandList ffmpegCommandList = new FFmpegCommandList();
                ffmpegCommandList.add("-i");
                ffmpegCommandList.add(filePath);
                // %d is FFmpeg's image-sequence counter. With suffix 123 the frames are written as
                // 123_1.png, 123_2.png and so on, one file per GIF frame.
                ffmpegCommandList.add(cacheDir + "/" + fileSuffix + "_%d.png");

                FFmpegKit.executeWithArgumentsAsync(ffmpegCommandList.build(), new FFmpegSessionCompleteCallback() {
                    @Override
                    public void apply(FFmpegSession session) {
                        // Frames are listed only when FFmpeg reports success; otherwise the loading
                        // dialog is closed, an error is shown and the screen finishes.
                        if (ReturnCode.isSuccess(session.getReturnCode())) {

                            // Finds this run's frames by the suffix in their names. listFiles
                            // returns no defined order, so the grid order follows the directory
                            // listing, not the frame number.
                            File[] files = new File(CacheDirUtil.getCacheDir()).listFiles();
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                String filePath = file.getAbsolutePath();
                                if (filePath.contains(fileSuffix)) {
                                    mediaFiles.add(MediaFileUtil.fromPath(filePath));
                                }
                            }

                            // The completion callback is not on the UI thread, so dismissing the
                            // dialog and notifying the adapter are posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                    frameAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.toast_gif_action_error));
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        String filePath = getIntent().getStringExtra("FILE_PATH");
        // Finishes at once when the path is empty or the file does not exist, so extraction never
        // starts without input.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            //抽帧
            extractFrames(filePath);
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131820929));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new DdpGridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds mediaFiles itself, so a change to a MediaFile's check flag only needs
        // a notify to appear.
        recyclerView.setAdapter(frameAdapter = new GifFrameAdapter(2131493101, mediaFiles));
        frameAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the check view toggle selection. notifyItemChanged then redraws
                // just that cell.
                if (view.getId() == R.id.item_check_view) {
                    MediaFile mediaFile = mediaFiles.get(position);
                    if (mediaFile.isChecked()) {
                        mediaFile.setChecked(false);
                    } else {
                        mediaFile.setChecked(true);
                    }
                    frameAdapter.notifyItemChanged(position);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558405, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        //清空缓存
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.all_menu) {
                //全选
                boolean hasChecked = false;
                for (int i = 0; i < mediaFiles.size(); i++) {
                    if (mediaFiles.get(i).isChecked()) {
                        hasChecked = true;
                    }
                }
                if (hasChecked) {
                    //全取消
                    for (int i = 0; i < mediaFiles.size(); i++) {
                        mediaFiles.get(i).setChecked(false);
                    }
                } else {
                    //全选
                    for (int i = 0; i < mediaFiles.size(); i++) {
                        mediaFiles.get(i).setChecked(true);
                    }
                }
                frameAdapter.notifyDataSetChanged();
            } else if (item.getItemId() == R.id.save_menu) {
                //保存
                List<String> needSaveFilePaths = new ArrayList<>();
                for (int i = 0; i < mediaFiles.size(); i++) {
                    if (mediaFiles.get(i).isChecked()) {
                        needSaveFilePaths.add(mediaFiles.get(i).getPath());
                    }
                }

                // With nothing checked, shows an error and returns before any loading dialog or
                // copy starts.
                if (needSaveFilePaths.isEmpty()) {
                    ToastUtil.showError(MApplication.getInstance(), getString(2131821541));
                    return true;
                }

                LoadingDialog2.show(this, 2131820802);
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        String saveTag = String.valueOf(System.currentTimeMillis());
                        for (int i = 0; i < needSaveFilePaths.size(); i++) {
                            // Names come from a per-save tag and the position within the selection:
                            // three checked frames are copied to tag_0.jpg, tag_1.jpg and tag_2.jpg
                            // in the image directory.
                            String saveFilePath = StoragePaths.getImageDir() + "/" + saveTag + "_" + i + ".jpg";
                            FileUtil.copyFile(new File(needSaveFilePaths.get(i)), new File(saveFilePath));
                            // Each copy is handed to the media scanner so it appears in galleries.
                            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{saveFilePath}, null);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                // Shown once every copy has been attempted. The first button opens
                                // RecordActivity; the second does nothing further.
                                ConfirmDialog confirmDialog = new ConfirmDialog();
                                confirmDialog.show(Gif2ImageActivity.this,
                                        getString(2131820928),
                                        new OnDialogButtonListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                RecordActivity.startRecord(Gif2ImageActivity.this);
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
        }
        // Returns true for every item, so each menu event counts as handled here.
        return true;
    }
}
