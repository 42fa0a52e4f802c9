/*
 * Makes copies of selected images whose MD5 differs from the originals, shows old and new hashes,
 * and on save writes the copies to the image folder. start passes the media list as JSON. initData
 * parses it and runs copyAndComputeMd5 on an IO thread, which fills md5Entities, the list the
 * adapter displays. The save menu runs processImages, which copies each cached file out and can
 * delete the originals. It then opens the result screen and finishes, and onDestroy clears the
 * cache.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageMd5Adapter;
import com.lcw.daodaopic.entity.ImageMd5Entity;
import com.lcw.daodaopic.entity.MediaFile;
import com.lzy.okgo.utils.IOUtils;

import dialog.BaseDialog;

import listener.OnDialogButtonListener;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import helper.ActivityConfig;
import helper.StoragePaths;

import util.CacheDirUtil;
import util.EventTracker;
import util.FileUtil;
import util.ListUtils;
import util.MediaFileUtil;
import util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.MD5;

public class UpdateMd5Activity extends DdpActivity {

    private SwitchCompat deleteOriginalSwitch;
    /**
     * Shared by reference with imageAdapter; copyAndComputeMd5 refills it and processImages reads
     * the cached paths from it.
     */
    private List<ImageMd5Entity> md5Entities = new ArrayList<>();
    /**
     * Filled on the worker thread in processImages and read on the UI thread once copying is done.
     */
    private List<String> resultPaths;
    private ImageMd5Adapter imageAdapter;
    /**
     * The originals as passed in; their paths, not the cached copies, are what processImages
     * deletes when the switch is on.
     */
    private List<MediaFile> mediaFiles;

    /**
     * The target class name comes from ActivityConfig, so the activity is resolved through
     * Class.forName. An empty name or a class that cannot be found shows the same add-dependency
     * warning and starts nothing. The list is sent as a JSON string under IMAGE_LIST.
     */
    public static void start(Activity activity, List<MediaFile> mediaFiles) {
        try {
            String mediaDetailActivityPath = ActivityConfig.getUpdateMd5ActivityName();
            if (!TextUtils.isEmpty(mediaDetailActivityPath)) {
                Intent intent = new Intent(activity, Class.forName(mediaDetailActivityPath));
                intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFiles));
                activity.startActivity(intent);
            } else {
                ToastUtil.showWarning(MApplication.getInstance(),
                        MApplication.getInstance().getString(R.string.tip_please_add_dep));
            }
        } catch (ClassNotFoundException e) {
            ToastUtil.showWarning(MApplication.getInstance(),
                    MApplication.getInstance().getString(R.string.tip_please_add_dep));
            e.printStackTrace();
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_img_modify_md5;
    }

    @Override
    protected void initData() {
        // A missing extra or an empty list closes the screen at once, before any copy work or
        // loading dialog.
        mediaFiles = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            finish();
            return;
        }

        copyAndComputeMd5(mediaFiles);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(getString(R.string.function_md5));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EventTracker.trackEvent(EventTracker.UPDATE_MD5);

        deleteOriginalSwitch = findViewById(R.id.sw_delete_file);
        RecyclerView recyclerView = findViewById(R.id.rv_medias);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds md5Entities itself, so changes made on the worker thread appear after
        // notifyDataSetChanged.
        imageAdapter = new ImageMd5Adapter(R.layout.layout_item_common_image_md5, md5Entities);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation before leaving; cancel keeps the screen open with its cached
        // copies.
        AlertDialogBuilder.show(this, getString(R.string.string591), getString(R.string.media_finish_title), getString(R.string.confirm), getString(R.string.cancel))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        finish();
                        return false;
                    }
                });
    }


    /**
     * Runs on an IO thread behind a loading dialog. It copies each cached file into
     * StoragePaths.getImageDir() under its file name, keeping the appended bytes and so the new
     * MD5.
     */
    private void processImages() {
        LoadingDialog2.show(UpdateMd5Activity.this, R.string.action_now);
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                resultPaths = new ArrayList<>();
                long beforeTotalSize = 0;
                long afterTotalSize = 0;
                for (int i = 0; i < md5Entities.size(); i++) {
                    // Each entity's filePath is the cache copy made in copyAndComputeMd5, not the
                    // original picture.
                    File oldFile = new File(md5Entities.get(i).filePath);
                    String newPath;
                    if (MediaFileUtil.isGif(md5Entities.get(i).filePath)) {
                        newPath = StoragePaths.getImageDir() + "/" + FileUtil.getFileName(oldFile.getAbsolutePath());
                    } else {
                        newPath = StoragePaths.getImageDir() + "/" + FileUtil.getFileName(oldFile.getAbsolutePath());
                    }
                    File newFile = new File(newPath);
                    FileUtil.copyFile(oldFile, newFile);

                    // calc size
                    beforeTotalSize = beforeTotalSize + oldFile.length();
                    // With the line above, these totals compare the size of each cache copy with
                    // its saved file; both sums are passed to the result screen.
                    afterTotalSize = afterTotalSize + newFile.length();
                    resultPaths.add(newFile.getAbsolutePath());
                }

                // When the switch is on, the files the user originally picked are deleted from
                // disk and then from the media store; the saved copies are kept.
                if (deleteOriginalSwitch.isChecked()) {
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < mediaFiles.size(); i++) {
                        paths.add(mediaFiles.get(i).getPath());
                    }

                    //delete db and file
                    FileUtil.deleteFiles(paths);
                    // Media store removal is done per group from ListUtils.split(paths, 200)
                    // instead of one call for every path; a null result skips it.
                    List<List<String>> groupList = ListUtils.split(paths, 200);
                    if (groupList != null) {
                        for (int i = 0; i < groupList.size(); i++) {
                            MediaFileUtil.deleteFromMediaStore(UpdateMd5Activity.this,
                                    groupList.get(i));
                        }
                    }
                }

                // Copied into new locals because the anonymous Runnable can only capture
                // effectively final variables, and both totals were reassigned in the loop.
                long finalAfterTotalSize = afterTotalSize;
                long finalBeforeTotalSize = beforeTotalSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        EventBus.getDefault().post(new ShowToastEvent(getString(R.string.toast_success)));

                        // scan file
                        MediaFileUtil.scanFiles(UpdateMd5Activity.this, resultPaths.toArray(new String[0]), null);
                        // The scan above makes the new files known to the media store before the
                        // result screen opens; finish then closes this screen, which triggers
                        // onDestroy.
                        ImageBatchActionResultActivity.start(UpdateMd5Activity.this, resultPaths, finalBeforeTotalSize, finalAfterTotalSize);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, even a null one, returns true; home goes through the confirm dialog instead
        // of closing directly.
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.menu_save:
                    processImages();
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action, menu);
        return true;
    }

    /**
     * Gives each picked image a different hash by copying it and appending extra bytes to the
     * copy.
     */
    private void copyAndComputeMd5(List<MediaFile> selectImgPaths) {
        LoadingDialog2.show(UpdateMd5Activity.this, R.string.processing);
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // One text file, named by System.nanoTime, holds the bytes appended to every
                    // copy in this run.
                    File initFile = new File(CacheDirUtil.getCacheDir() + "/" + System.nanoTime() + ".txt");
                    if (!initFile.exists()) {
                        initFile.createNewFile();
                    }

                    // Cleared first so a repeat run does not keep older rows.
                    md5Entities.clear();
                    for (int i = 0; i < selectImgPaths.size(); i++) {
                        File oldFile = new File(selectImgPaths.get(i).getPath());
                        // Paths that no longer exist are skipped, so the list can be shorter than
                        // the selection.
                        if (oldFile.exists()) {
                            String id = FileUtil.generateFileName();
                            // Appends a new nanoTime string before each copy, so the file keeps
                            // growing. For the first image it holds one timestamp and for the
                            // second two in a row, so each copy gets a different tail.
                            FileWriter fw = new FileWriter(initFile, true);
                            fw.write(String.valueOf(System.nanoTime()));
                            fw.flush();
                            fw.close();

                            FileInputStream fis = new FileInputStream(initFile.getAbsoluteFile());
                            FileChannel fcin = fis.getChannel();

                            String newPath;
                            // GIF copies go to the general cache dir and other images to the image
                            // cache dir. The name is the generated id, an underscore, the index i
                            // and the source's suffix, so two images in one run never share a
                            // path.
                            if (MediaFileUtil.isGif(selectImgPaths.get(i).getPath())) {
                                newPath = CacheDirUtil.getCacheDir() + File.separator + id + "_" + i + FileUtil.getFileSuffix(selectImgPaths.get(i).getPath());
                            } else {
                                newPath = CacheDirUtil.getImageCacheDir() + File.separator + id + "_" + i + FileUtil.getFileSuffix(selectImgPaths.get(i).getPath());
                            }

                            // copy the original, then append the changing timestamp so the file hash differs
                            FileInputStream fileInputStream = new FileInputStream(selectImgPaths.get(i).getPath());
                            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
                            FileChannel iChannel = fileInputStream.getChannel();
                            FileChannel oChannel = fileOutputStream.getChannel();
                            iChannel.transferTo(0, iChannel.size(), oChannel);
                            // Writes the timestamp text after the original bytes in the same
                            // output channel; the image bytes before it are unchanged.
                            fcin.transferTo(0, fcin.size(), oChannel);

                            IOUtils.closeQuietly(fis);
                            IOUtils.closeQuietly(fcin);
                            IOUtils.closeQuietly(fileInputStream);
                            IOUtils.closeQuietly(iChannel);
                            IOUtils.closeQuietly(fileOutputStream);
                            IOUtils.closeQuietly(oChannel);
                            // Each row records the original's MD5, the copy's MD5 and the copy's
                            // path, which processImages later saves.
                            ImageMd5Entity file = new ImageMd5Entity(MD5.getFileMD5(selectImgPaths.get(i).getPath()), MD5.getFileMD5(newPath), newPath);
                            md5Entities.add(file);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Any exception ends the remaining copies and shows a save-failure toast
                    // instead of refreshing the list.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.image_save_failure));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whether or not the user saved; processImages copies results out
        // of the cache before it calls finish.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }
}
