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
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.CropViewBean;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.view.CutView;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.LoadingDialog;
import dialog.LoadingDialogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import helper.ConfirmDialog;
import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

/**
 * Gif 动图加水印
 */
public class GifWaterMarkActivity extends DdpActivity {

    private RelativeLayout container;
    /**
     * 图片框
     */
    private ImageView imageView;

    /**
     * 裁剪View
     */
    private CutView cutView;

    private String imagePath;

    private int layoutChangeCount = 0;//布局改变次数
    private int imageWidth;//图片宽
    private int imageHeight;//图片高

    private Toolbar toolbar;

    private String outputPath;

    public static void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, GifWaterMarkActivity.class);
        intent.putExtra("FILE_PATH", path);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cut_gif;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.mToolbar);
        toolbar.setTitle(R.string.watermark_gif);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagePath = getIntent().getStringExtra("FILE_PATH");
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.get_file_error));
            finish();
        }

        container = findViewById(R.id.container);
        imageView = findViewById(R.id.imageView);
        cutView = findViewById(R.id.cut_view);

        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldL, int oldT, int oldR, int oldB) {
                if (layoutChangeCount <= 1) {
                    ThreadManager.getIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = ImageUtil.getBitmap(GifWaterMarkActivity.this, imagePath);
                                int viewWidth = container.getWidth();
                                int viewHeight = container.getHeight();
                                int imageWidth = bitmap.getWidth();
                                int imageHeight = bitmap.getHeight();
                                GifWaterMarkActivity.this.imageWidth = bitmap.getWidth();
                                GifWaterMarkActivity.this.imageHeight = bitmap.getHeight();
                                int finalWidth, finalHeight;
                                if (imageWidth >= imageHeight) {//宽图
                                    finalWidth = viewWidth;
                                    finalHeight = (int) (viewWidth * 1.0f / imageWidth * imageHeight);
                                } else {//高图
                                    finalHeight = viewHeight;
                                    finalWidth = (int) (viewHeight * 1.0f / imageHeight * imageWidth);
                                    if (finalWidth > viewWidth) {//高图 宽度超出
                                        finalHeight = (int) (viewWidth * 1.0f / finalWidth * viewHeight);
                                        finalWidth = viewWidth;
                                    }
                                }
                                final int layoutWidth = finalWidth;
                                final int layoutHeight = finalHeight;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                                        layoutParams.width = layoutWidth;
                                        layoutParams.height = layoutHeight;
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        imageView.setLayoutParams(layoutParams);
                                        ImageUtil.loadPreImage(imageView, imagePath);
                                        cutView.setMargin((viewWidth - layoutWidth) / 2, (viewHeight - layoutHeight) / 2,
                                                viewWidth - layoutWidth - (viewWidth - layoutWidth) / 2,
                                                viewHeight - layoutHeight - (viewHeight - layoutHeight) / 2);
                                    }
                                });
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                layoutChangeCount++;
            }
        });

        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addWatermark(imagePath);

            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * 计算截取View到原图中真实裁剪坐标
     *
     * @return 返回左上角开始的裁剪量
     */
    private CropViewBean computeCropBean() {
        float[] cutArr = cutView.getCutArr();
        float cutLeft = cutArr[0];
        float cutTop = cutArr[1];
        float cutRight = cutArr[2];
        float cutBottom = cutArr[3];
        int rectWidth = cutView.getRectWidth();
        int rectHeight = cutView.getRectHeight();

        float lt_x = cutLeft / (float) rectWidth;
        float lt_y = cutTop / (float) rectHeight;
        float rb_x = cutRight / (float) rectWidth;
        float rb_y = cutBottom / (float) rectHeight;

        int cropWidth = (int) ((rb_x - lt_x) * imageWidth);
        int cropHeight = (int) ((rb_y - lt_y) * imageHeight);
        int cx = (int) (lt_x * imageWidth);
        int cy = (int) (lt_y * imageHeight);

        if (cx <= 0) {
            cropWidth = (cropWidth - 2) / 2 * 2;//偶数
            cx = 1;
        }
        if (cy <= 0) {
            cropHeight = (cropHeight - 2) / 2 * 2;//偶数
            cy = 1;
        }
        if ((cx + cropWidth) > imageWidth || (cy + cropHeight) > imageHeight) {
            return null;
        }
        return new CropViewBean(cx, cy, cropWidth, cropHeight);
    }

    /**
     * 添加水印
     *
     * @param path
     */
    private void addWatermark(String path) {
        LoadingDialogUtil.showLoading(this, getString(R.string.please_wait));
        new HttpUtil().doPost(UrlBuilder.build(ApiUrls.GIF_WATERMARK), new StringCallBack() {
            @Override
            public void onFailed(String message) {
                LoadingDialog.dismissLoading();
                ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.server_error));
            }

            @Override
            public void onSuccess(String response) {
                StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(response), StringEntity.class);
                if (stringEntity != null && stringEntity.getCode() == 200) {
                    CropViewBean cropViewBean = computeCropBean();
                    if (cropViewBean == null) {
                        LoadingDialog.dismissLoading();
                        ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.clip_error));
                        return;
                    }
                    outputPath = CacheDirUtil.getCacheDir() + "/" + FileUtil.generateFileName() + ".gif";
                    String command = String.format(stringEntity.getData(), path.replace(" ", "\u0000"), cropViewBean.x, cropViewBean.y, cropViewBean.width, cropViewBean.height, outputPath.replace(" ", "\u0000")).replace("ffmpeg ", "");
                    FFmpegCommandList fFmpegCommandList = new FFmpegCommandList();
                    String[] args = command.split(" ");
                    for (int i = 0; i < args.length; i++) {
                        args[i] = args[i].replace("\u0000", " ");
                    }
                    fFmpegCommandList.addAll(Arrays.asList(args));
                    FFmpegKit.executeWithArgumentsAsync(fFmpegCommandList.build(), new FFmpegSessionCompleteCallback() {
                        @Override
                        public void apply(FFmpegSession session) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                    if (ReturnCode.isSuccess(session.getReturnCode())) {
                                        ImageUtil.loadPreImage(imageView, outputPath);
                                        imagePath = outputPath;
                                        layoutChangeCount = 0;
                                    }
                                }
                            });
                        }
                    });
                } else {
                    LoadingDialog.dismissLoading();
                    ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.server_error));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common2, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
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
            } else if (item.getItemId() == R.id.menu_save) {
                saveGif();
            }
        }
        return true;
    }

    private void saveGif() {
        if (TextUtils.isEmpty(outputPath) || !new File(outputPath).exists()) {
            outputPath = imagePath;
        }
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                String outPng = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".gif";
                FileUtil.copyFile(new File(outputPath), new File(outPng));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{outPng}, null);
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.show(GifWaterMarkActivity.this, String.format(getString(R.string.png_output_dir), outPng), new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                RecordActivity.startRecord(GifWaterMarkActivity.this);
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
