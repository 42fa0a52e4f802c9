/*
 * Lets the user mark a rectangle over a picture, erases it with FFmpeg's delogo filter and exports
 * the result. initView checks the path, fits the preview into its container on a background thread
 * and lines the CutView up over it, storing the bitmap's pixel size for computeCropRect.
 * removeWatermark runs the FFmpeg command asynchronously and, on success, points filePath at the
 * new file, so later removals build on it. The save menu either snapshots the on-screen preview or
 * copies the latest output file into the image folder. onDestroy wipes the cache folder that holds
 * the intermediate files.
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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.CropViewBean;
import com.lcw.daodaopic.view.CutView;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.ActionCallback;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import ad.AdLoader;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

/**
 * 图片去水印
 **/
public class ImageClearWaterMarkActivity extends DdpActivity {
    /**
     * Image currently being edited: it starts as the FILE_PATH extra and is replaced by each
     * successful output, so a second removal works on the already cleaned file.
     */
    private String filePath;
    /**
     * Cache file named for the latest FFmpeg run; it is null until a removal starts, so
     * saveResultToGallery checks both the path and the file before using it.
     */
    private String outputPath;
    
    private Toolbar toolbar;
    
    private RelativeLayout container;
    private ImageView imageView;
    private CutView cutView;
    
    /**
     * Counts preview layout changes; the sizing work runs only while it is 0 or 1, and a
     * successful removal resets it so the next layout passes fit the view to the new file.
     */
    private int layoutCount = 0;
    
    /**
     * Pixel size of the decoded bitmap, not of the on-screen view; the layout listener writes it
     * and computeCropRect maps the selection into these coordinates.
     */
    private int imageWidth;
    private int imageHeight;
    
    @Override
    protected int bindLayout() {
        return R.layout.activity_image_remove_water_mark;
    }
    
    @Override
    protected void initData() {
    }
    
    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image_remove_water_mark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled( true);
        
        // A missing or nonexistent path shows an error and closes the page, and the return keeps
        // the listeners below from being attached.
        filePath = getIntent().getStringExtra("FILE_PATH");
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.file_no_exist));
            finish();
            return;
        }
        
        container = findViewById(R.id.container);
        imageView = findViewById(R.id.imageView);
        cutView = findViewById(R.id.cutView);
        
        // Sizing waits for a layout change because the container's size is only known after
        // layout; the decode runs on the IO pool and view changes are posted back to the UI
        // thread.
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The resize below calls setLayoutParams, which requests another layout; without
                // this cap, each of those layouts would start the decode again.
                if (layoutCount <= 1) {
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = ImageUtil.getBitmap(
                                        ImageClearWaterMarkActivity.this,
                                        filePath
                                );
                                //容器控件的宽高
                                int w = container.getWidth();
                                int h = container.getHeight();
                                //获取bitmap尺寸
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                // These assignments write the fields, because the same-named
                                // locals are only declared on the next lines; they keep the true
                                // pixel size for computeCropRect.
                                imageWidth = bitmap.getWidth();
                                imageHeight = bitmap.getHeight();
                                //根据容器大小改变预览图控件大小
                                int imageWidth = 0;
                                int imageHeight = 0;
                                // Wide or square images take the full container width and tall
                                // ones the full height. Example: a 1000x800 container and a
                                // 2000x1000 bitmap give rate 0.5 and a 1000x500 view; a 1000x2000
                                // bitmap gives rate 0.4 and a 400x800 view.
                                if (bitmapWidth >= bitmapHeight) {
                                    float rateW = w * 1.0f / bitmapWidth;
                                    imageWidth = w;
                                    imageHeight = (int) (rateW * bitmapHeight);
                                } else {
                                    float rateH = h * 1.0f / bitmapHeight;
                                    imageWidth = (int) (rateH * bitmapWidth);
                                    imageHeight = h;
                                    // A tall image can still be wider than the container once
                                    // scaled to the container height; it is then shrunk to the
                                    // full width, and its height, which equals h at this point, is
                                    // scaled by the same ratio.
                                    if (imageWidth > w) {
                                        float rateW = w * 1.0f / imageWidth;
                                        imageWidth = w;
                                        imageHeight = (int) (rateW * h);
                                    }
                                }
                                // Copied into effectively final locals so the UI-thread runnable
                                // can capture them.
                                int finalImageWidth = imageWidth;
                                int finalImageHeight = imageHeight;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view is centred, and the CutView margins are the
                                        // empty bands around it, so the selection frame stays over
                                        // the picture. Right and bottom are taken as the
                                        // remainder, so left plus right always equals w minus the
                                        // view width: w 1000 and width 401 give 299.5 on each
                                        // side.
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                        params.width = finalImageWidth;
                                        params.height = finalImageHeight;
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        imageView.setLayoutParams(params);
                                        ImageUtil.loadPreImage(imageView, filePath);
                                        //设置CutView尺寸
                                        cutView.setMargin(
                                                (w - finalImageWidth) * 1.0f / 2,
                                                (h - finalImageHeight) * 1.0f / 2,
                                                w - finalImageWidth - (w - finalImageWidth) * 1.0f / 2,
                                                h - finalImageHeight - (h - finalImageHeight) * 1.0f / 2
                                        );
                                    }
                                });
                            } catch (ExecutionException | InterruptedException e) {
                                // A failed decode only logs; the view keeps its layout size and
                                // the image-size fields keep their earlier values.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Counted on every layout change, including those that skip the sizing work.
                layoutCount++;
            }
        });
        
        findViewById(R.id.tvRemoveWaterMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current filePath, which after a successful run is the previous
                // output.
                removeWatermark(filePath);
            }
        });
    }
    
    /**
     * 去除水印方法
     */
    private void removeWatermark(String inputPath) {
        // A null rectangle means the selection maps past the bitmap's edges; the user gets a hint
        // and FFmpeg is not run.
        CropViewBean cropViewBean = computeCropRect();
        if (cropViewBean == null) {
            ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.select_remove_water_mark_tips));
            return;
        }
        LoadingDialog2.show(this, getString(R.string.removing_wait));
        // nanoTime gives each run a fresh name in the cache folder that onDestroy clears.
        outputPath = CacheDirUtil.getCacheDir() + "/" + System.nanoTime() + ".jpg";
        FFmpegCommandList commandList = new FFmpegCommandList();
        commandList.add("-i");
        commandList.add(inputPath);
        commandList.add("-vf");
        // delogo fills the given rectangle from the pixels around it, and show=0 keeps FFmpeg from
        // drawing a border around that area; the coordinates are bitmap pixels from
        // computeCropRect.
        commandList.add("delogo=x=" + cropViewBean.x + ":y=" + cropViewBean.y
                + ":w=" + cropViewBean.width + ":h=" + cropViewBean.height + ":show=0");
        commandList.add("-preset");
        commandList.add("superfast");
        commandList.add(outputPath);
        // The callback runs off the main thread, so UI work is posted back. Only a successful run
        // points filePath at outputPath.
        FFmpegKit.executeWithArgumentsAsync(commandList.build(), new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        // On failure the loading dialog still closes, but filePath and the preview
                        // stay as they were, so the selection can be adjusted and the removal run
                        // again.
                        if (ReturnCode.isSuccess(session.getReturnCode())) {
                            //显示去除水印后的图片
                            ImageUtil.loadPreImage(imageView, outputPath);
                            filePath = outputPath;
                            //重置布局计数
                            layoutCount = 0;
                        }
                    }
                });
            }
        });
    }
    
    /**
     * 生成裁剪实体数据
     */
    private CropViewBean computeCropRect() {
        //切图区域
        float[] cutArr = cutView.getCutArr();
        // cutArr holds the selection's left, top, right and bottom edges in CutView coordinates;
        // dividing by the frame size turns them into fractions that are then scaled by the
        // bitmap's pixel size.
        float cutLeft = cutArr[0];
        float cutTop = cutArr[1];
        float cutRight = cutArr[2];
        float cutBottom = cutArr[3];
        //切图区域宽高
        int rectWidth = cutView.getRectWidth();
        int rectHeight = cutView.getRectHeight();
        //计算
        float rectLeft = cutLeft / rectWidth;
        float rectTop = cutTop / rectHeight;
        float rectRight = cutRight / rectWidth;
        float rectBottom = cutBottom / rectHeight;
        // Example: with a 2000 px wide bitmap, a 400 px frame and edges at 100 and 200, the
        // fractions are 0.25 and 0.5, giving x = 500 and width = 500.
        int cropWidth = (int) (imageWidth * (rectRight - rectLeft));
        int cropHeight = (int) (imageHeight * (rectBottom - rectTop));
        int x = (int) (imageWidth * rectLeft);
        int y = (int) (imageHeight * rectTop);
        //裁剪区域贴边时的处理
        if (x <= 0) {
            x = 1;
            cropWidth = cropWidth - 2;
            cropWidth = cropWidth / 2 * 2;
        }
        if (y <= 0) {
            y = 1;
            cropHeight = cropHeight - 2;
            cropHeight = cropHeight / 2 * 2;
        }
        
        //判断尺寸是否符合要求
        if (x + cropWidth > imageWidth || y + cropHeight > imageHeight) {
            return null;
        }
        
        return new CropViewBean(
                x,
                y,
                cropWidth,
                cropHeight
        );
    }
    
    /**
     * Passes the path in the FILE_PATH extra, which initView requires to name an existing file.
     */
    public static void start(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ImageClearWaterMarkActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }
    
    /**
     * 保存去除水印后的图片到相册
     */
    private void saveResultToGallery() {
        // If the latest output path is unset or its file is absent, the file currently being
        // edited is copied instead.
        if (TextUtils.isEmpty(outputPath) || !new File(outputPath).exists()) {
            outputPath = filePath;
        }
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // A new name in the image folder; this local shadows the field, so the media scan
                // and the dialog refer to the exported copy.
                String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
                FileUtil.copyFile(new File(outputPath), new File(filePath));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The media scan makes the copy visible to gallery apps; the first dialog
                        // button opens RecordActivity and the second does nothing further.
                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{filePath}, null);
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.show(ImageClearWaterMarkActivity.this,
                                String.format(getString(R.string.export_file_format), filePath),
                                new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog dialog, View v) {
                                        RecordActivity.startRecord(ImageClearWaterMarkActivity.this);
                                        return false;
                                    }
                                },
                                new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog dialog, View v) {
                                        return false;
                                    }
                                });
                    }
                });
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // Leaving needs confirmation: only the dialog's OK button finishes the page.
        AlertDialogBuilder.show(
                this,
                getString(R.string.dialog_tips),
                getString(R.string.back_tips),
                getString(R.string.continue_operation),
                getString(R.string.wrong_layer)
        ).setOnOkButtonClickListener(new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog dialog, View v) {
                ImageClearWaterMarkActivity.this.finish();
                return false;
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }
    
    @Override
    protected void onDestroy() {
        //删除生成的临时文件
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Deletes the whole cache folder on the IO pool, including every output written by
                // removeWatermark; the deletion is only queued here, so it may run after the page
                // has been destroyed.
                FileUtil.deleteFile(new File(CacheDirUtil.getCacheDir()));
            }
        });
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null) {
            // The toolbar's up arrow goes through the same confirmation as the back key.
            if (menuItem.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (menuItem.getItemId() == R.id.menu_save) {
                DialogHelper.showListDialog(
                        this,
                        Arrays.asList(
                                new CharSequence[]{
                                        getString(R.string.export_capture),
                                        getString(R.string.export_file),
                                        getString(R.string.cancel)
                                }
                        ),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(String label, int position) {
                                // Position 2, the cancel entry, matches no case and does nothing.
                                switch (position) {
                                    // Option 0 saves a snapshot of the ImageView as it is drawn,
                                    // so it has the view's size rather than the bitmap's pixel
                                    // size; it is written as a JPEG at quality 100.
                                    case 0:
                                        LoadingDialog2.show(ImageClearWaterMarkActivity.this, R.string.removing_wait);
                                        ThreadManager.getIO().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap bitmap = BitmapUtil.loadBitmapFromView(imageView);
                                                String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
                                                // If the write fails, the spinner closes and an
                                                // error toast is shown; no scan or dialog follows.
                                                if (!BitmapUtil.saveBitmapFile(bitmap, filePath, Bitmap.CompressFormat.JPEG, 100)) {
                                                    LoadingDialog.dismissLoading();
                                                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.image_save_failure));
                                                    return;
                                                }
                                                MediaFileUtil.scanFiles(ImageClearWaterMarkActivity.this, new String[]{filePath}, null);
                                                LoadingDialog.dismissLoading();
                                                ConfirmDialog dialog = new ConfirmDialog();
                                                dialog.show(ImageClearWaterMarkActivity.this,
                                                        String.format(getString(R.string.export_file_format), filePath),
                                                        new OnDialogButtonListener() {
                                                            @Override
                                                            public boolean onClick(BaseDialog dialog, View v) {
                                                                RecordActivity.startRecord(ImageClearWaterMarkActivity.this);
                                                                return false;
                                                            }
                                                        },
                                                        new OnDialogButtonListener() {
                                                            @Override
                                                            public boolean onClick(BaseDialog dialog, View v) {
                                                                return false;
                                                            }
                                                        });
                                                
                                            }
                                        });
                                        break;
                                    // Option 1 copies the full-resolution file. A logged-out user
                                    // is sent to log in, a VIP user gets the ad loader, whose
                                    // callback performs the save, and anyone else is sent to the
                                    // VIP page with a warning.
                                    case 1:
                                        if(!UserManager.isLoggedIn()){
                                            LoginActivity.start(ImageClearWaterMarkActivity.this);
                                            return;
                                        }
                                        if (UserManager.isVip()) {
                                            AdLoader adLoader = new AdLoader();
                                            adLoader.load(new ActionCallback() {
                                                @Override
                                                public void onAction() {
                                                    //保存去除水印后的图片
                                                    saveResultToGallery();
                                                }
                                            });
                                        } else {
                                            OpenVipActivity.start(ImageClearWaterMarkActivity.this);
                                            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.function_use_limit_tips));
                                        }
                                        break;
                                }
                            }
                        }
                );
            }
        }
        // The event is always reported as handled, whichever item was chosen.
        return true;
    }
}
