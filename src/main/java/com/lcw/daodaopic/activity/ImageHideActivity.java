/*
 * Lets the user pick two images, merges them through ImageHideUtil.hide into one result picture,
 * and saves that result to the public image folder. Picks go out through MediaPickerActivity and
 * come back as ImageSelectedEvent on the main thread, which fills upImagePath and downImagePath;
 * the generate button needs both. Decoding, resizing, merging and PNG writing run on the IO pool,
 * and only the view updates go back to the UI thread. The result stays as a PNG in the cache
 * directory until the store menu copies it out, and onDestroy clears that cache directory.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.BaseDialog;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import helper.ConfirmDialog;
import helper.StoragePaths;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import event.ImageSelectedEvent;

import listener.OnDialogButtonListener;

import util.ImageHideUtil;
import util.MediaDataHolder;
import util.FileUtil;
import util.MediaFileUtil;
import util.CacheDirUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ImageUtil;

/**
 * 图片隐藏
 */
public class ImageHideActivity extends DdpActivity {

    private String upImagePath;//隐藏图片上层地址
    private String downImagePath;//隐藏的图片下层地址
    private ImageView hideUpImageView;
    private ImageView hideDownImageView;
    private ImageView resultImageView;
    /**
     * Cache-directory PNG of the last finished result. It stays empty until generation reaches
     * full progress, so the preview click and the store menu both check it before using it.
     */
    private String resultPath;
    private Bitmap resultBitmap;

    /**
     * Opens this screen with no extras; all input arrives later through picker events.
     */
    public static void start(Activity activity) {
        Intent starter = new Intent(activity, ImageHideActivity.class);
        activity.startActivity(starter);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_hide;
    }

    @Override
    protected void initView() {
        //初始化Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_function_image_hide);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hideUpImageView = findViewById(R.id.iv_hide_up);
        hideDownImageView = findViewById(R.id.iv_hide_down);
        resultImageView = findViewById(R.id.iv_result);
        // Preview works only after a result exists. The single path is put into the shared
        // MediaDataHolder.previewList, and the preview screen opens at index 0.
        resultImageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(resultPath)) {
                MediaDataHolder.previewList = MediaFileUtil.toMediaFiles(Arrays.asList(resultPath));
                MediaPreActivity.start(this, 0, false);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_store, menu);
        return true;
    }

    @Override
    protected void initData() {
        // The type strings passed here must match the ones checked in onImageSelectedEvent, or the
        // picked image is never stored in a path field.
        findViewById(R.id.iv_hide_up).setOnClickListener(v -> {
            MediaPickerActivity.start(this, 0, "TYPE_IMAGE_HIDE_UP", 1);
        });
        findViewById(R.id.iv_hide_down).setOnClickListener(v -> {
            MediaPickerActivity.start(this, 0, "TYPE_IMAGE_HIDE_DOWN", 1);
        });

        findViewById(R.id.btn_generate).setOnClickListener(v -> {
            // Generation needs both source paths; otherwise a toast is shown and no background
            // work starts.
            if (TextUtils.isEmpty(upImagePath) || TextUtils.isEmpty(downImagePath)) {
                ToastUtil.show(MApplication.getInstance(), "请先选择隐藏上下图");
                return;
            }
            LoadingDialog2.show(this, R.string.dialog_generate_hide_pic);
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both sources are decoded with 1080 by 1080 passed as the requested size,
                        // before any resizing below.
                        Bitmap upBitmap = ImageUtil.getBitmap(ImageHideActivity.this, upImagePath, 1080, 1080);
                        Bitmap downBitmap = ImageUtil.getBitmap(ImageHideActivity.this, downImagePath, 1080, 1080);
                        // The bitmap with the larger byte count is resized to the other one's
                        // width and height, so both have the same size before merging. For
                        // example, at 4 bytes per pixel a 1080x1080 up image (4,665,600 bytes)
                        // against a 1080x720 down image (3,110,400 bytes) scales the up image to
                        // 1080x720.
                        if (upBitmap.getByteCount() > downBitmap.getByteCount()) {
                            upBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(upBitmap, downBitmap.getWidth(), downBitmap.getHeight());
                        } else if (upBitmap.getByteCount() < downBitmap.getByteCount()) {
                            downBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(downBitmap, upBitmap.getWidth(), upBitmap.getHeight());
                        } else {
                            if (upBitmap.getWidth() > downBitmap.getWidth()) {
                                upBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(upBitmap, downBitmap.getWidth(), downBitmap.getHeight());
                            } else {
                                downBitmap = BitmapUtil.scaleBitmap2WidthAndHeight(downBitmap, upBitmap.getWidth(), upBitmap.getHeight());
                            }
                        }
                        // Only the final callback at progress 1.0 is acted on; earlier progress
                        // reports are ignored.
                        ImageHideUtil.hide(upBitmap, downBitmap, new ImageHideUtil.ImageHideListener() {
                            @Override
                            public void onProgress(float progress, Bitmap resultBmp) {
                                if (progress == 1.0f) {
                                    // Each run gets a freshly generated name, so an earlier result
                                    // PNG stays in the cache until onDestroy clears the directory.
                                    resultPath = CacheDirUtil.getCacheDir() + "/" + FileUtil.generateFileName() + ".png";
                                    BitmapUtil.saveBitmapFile(resultBmp, resultPath, Bitmap.CompressFormat.PNG, 100);
                                    // File writing stays on the worker thread; only dismissing the
                                    // dialog and showing the bitmap need the UI thread.
                                    ImageHideActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismissLoading();
                                            resultBitmap = resultBmp;
                                            resultImageView.setImageBitmap(resultBitmap);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        // A picture that fails to decode closes the dialog with an error message.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_get_images_failed));
                            }
                        });
                    }
                }
            });
        });

    }

    @Override
    protected void onDestroy() {
        // Deletes the whole cache directory off the main thread, which removes every result PNG
        // this screen wrote.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFile(new File(CacheDirUtil.getCacheDir()));
            }
        });
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // The event type tells which slot the pick fills; only the first media file of the event
        // is used.
        if ("TYPE_IMAGE_HIDE_UP".equals(event.type)) {
            upImagePath = event.mediaFiles.get(0).getPath();
            ImageUtil.loadImage(hideUpImageView, upImagePath);
        }
        if ("TYPE_IMAGE_HIDE_DOWN".equals(event.type)) {
            downImagePath = event.mediaFiles.get(0).getPath();
            ImageUtil.loadImage(hideDownImageView, downImagePath);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, including items that match nothing.
        if (item == null) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_store) {
            // Storing requires a finished result. resultBitmap is set only on the UI thread, after
            // the PNG has been written.
            if (resultBitmap == null || TextUtils.isEmpty(resultPath)) {
                ToastUtil.show(MApplication.getInstance(), "请先完成隐藏图的制作");
                return true;
            }
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    // Copies the cached PNG under a new generated name into the public image
                    // folder instead of encoding the bitmap again.
                    String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
                    FileUtil.copyFile(new File(resultPath), new File(filePath));
                    ImageHideActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //导入媒体库
                            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{filePath}, null);
                            // After the copy, the file is scanned into the media library and a
                            // dialog shows its path. The first button opens RecordActivity, and
                            // the second does nothing beyond its return value.
                            ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.show(ImageHideActivity.this, String.format(ImageHideActivity.this.getString(R.string.dialog_content_success_store_pic), filePath), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    RecordActivity.startRecord(ImageHideActivity.this);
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
        return true;
    }

}
