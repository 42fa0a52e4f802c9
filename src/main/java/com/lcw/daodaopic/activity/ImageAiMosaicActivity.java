/*
 * Lets the user blur parts of one image by hand on a MosaicView and, on request, blur detected
 * text automatically. The chain runs compressAndLoad, then recognizeText uploads the current file,
 * requestOcr posts its URL to the OCR endpoint and stores the words, and applyOcrMosaic draws
 * blurred rects onto a fresh copy that becomes the new view source. currentPath is replaced at
 * each stage and read by the next, while originalPath keeps the launch path for the reset menu. A
 * new ImageSelectedEvent clears the OCR state and starts the chain again.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.BaiDuOcrEntity;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.view.mosaic.MosaicView;

import listener.ChoiceListener;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.WaitingDialog;

import callback.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import event.ImageSelectedEvent;

import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UploadUtil;
import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.MessageUtil;
import util.ToastUtil;

import mosaic.MosaicFilter;
import mosaic.MosaicRectUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.zibin.luban.Luban;

public class ImageAiMosaicActivity extends DdpActivity {

    private MosaicView mosaicView;
    /**
     * Path of the working file: set from the intent, then replaced by the compressed copy and
     * again by each mosaic result written to the cache dir.
     */
    private String currentPath;
    /**
     * Launch path, left unchanged so the reset menu can restart from the untouched file.
     */
    private String originalPath;
    //OCR识别结果
    private BaiDuOcrEntity ocrResult;
    /**
     * Non-empty once OCR has found words; the ai button checks it to skip another upload and
     * recognition, and onImageSelectedEvent clears it for a new image.
     */
    private List<BaiDuOcrEntity.WordsResult> wordsResultList = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.activity_ai_doggy_mosaic;
    }

    /**
     * The upload comes first because requestOcr sends the OCR endpoint an image URL, not a file.
     */
    private void recognizeText(String path) {
        UploadUtil.upload(this, path, "aiocr", new UploadCallback() {
            @Override
            public void onUploaded(String url) {
                requestOcr(url);
            }
        });
    }

    public static void launch(Activity context, String image) {
        Intent starter = new Intent(context, ImageAiMosaicActivity.class);
        starter.putExtra("IMAGE_PATH", image);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        // originalPath copies the launch path before compressAndLoad swaps currentPath for the
        // compressed copy.
        currentPath = getIntent().getStringExtra("IMAGE_PATH");

        originalPath = currentPath;

        compressAndLoad(currentPath);
    }

    private void compressAndLoad(String src) {
        // A missing or deleted file closes the screen, both at launch and when a new image is
        // selected.
        if (TextUtils.isEmpty(src) || !new File(src).exists()) {
            finish();
            return;
        }

        WaitingDialog.show(this, getString(R.string.image_2_magic_dialog_title));

        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Luban compresses into the cache dir and get blocks until done, which is why
                    // it runs on the IO pool and only the view update is posted back to the UI
                    // thread.
                    File result = Luban.with(ImageAiMosaicActivity.this)
                            .setTargetDir(CacheDirUtil.getCacheDir())
                            .get(src);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // currentPath changes only after compression succeeds, so on
                            // IOException the previous path stays.
                            currentPath = result.getAbsolutePath();
                            mosaicView.setSrcPath(currentPath);
                            LoadingDialog.dismissLoading();
                        }
                    });
                } catch (IOException e) {
                    // A compression failure closes the waiting dialog on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                }
            }
        });
    }

    private void requestOcr(String imageUrl) {
        // An empty URL only shows a toast; no waiting dialog has been opened, so there is nothing
        // to dismiss.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtil.showInfo(MApplication.getInstance(), this.getString(R.string.invalid_parameter));
        } else {
            WaitingDialog.show(this, getString(R.string.image_2_magic_dialog_title));
            Map<String, String> param = new HashMap<>();
            param.put("imageUrl", imageUrl);
            new HttpUtil().doPost(UrlBuilder.build(ApiUrls.AI_OCR), param, new StringCallBack() {
                @Override
                public void onFailed(String errorMessage) {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccess(String content) {
                    // A null StringEntity skips both branches without a message; the waiting
                    // dialog is still dismissed below.
                    StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(content), StringEntity.class);
                    if (stringEntity != null) {
                        //解析为实体类
                        BaiDuOcrEntity entity = GsonUtil.gsonToBean(stringEntity.getData(), BaiDuOcrEntity.class);
                        // New words replace the old list rather than adding to it, and a response
                        // with no words leaves ocrResult and the list as they were.
                        if (entity != null && entity.getWords_result() != null && !entity.getWords_result().isEmpty()) {
                            ImageAiMosaicActivity.this.ocrResult = entity;

                            wordsResultList.clear();
                            wordsResultList.addAll(entity.getWords_result());

                            applyOcrMosaic();
                        } else {
                            ToastUtil.show(MApplication.getInstance(), "未识别到文字喵～");
                        }
                    }
                    LoadingDialog.dismissLoading();
                }
            });
        }
    }

    /**
     * Does nothing unless requestOcr has stored a result in ocrResult.
     */
    private void applyOcrMosaic() {
        if (ocrResult != null) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = ImageUtil.getBitmap(ImageAiMosaicActivity.this, currentPath);
                        //处理ocr数据，生成马赛克
                        ArrayList<Rect> mosaicRectList = MosaicRectUtil.toRects(ocrResult);
                        // MosaicRectUtil.toRects turns the stored OCR words into rects, and
                        // MosaicFilter.apply blurs those rects on the bitmap loaded from
                        // currentPath.
                        Bitmap filter = MosaicFilter.apply(ImageAiMosaicActivity.this, bitmap, mosaicRectList);
                        if (filter != null) {
                            // Each result gets a new time-based name in the cache dir so earlier
                            // files are not overwritten; onDestroy clears that dir.
                            currentPath = CacheDirUtil.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                            // The view switches only if the JPEG at quality 100 was written; a
                            // null filter result or a failed write leaves the view showing the
                            // previous file.
                            if (BitmapUtil.saveBitmapFile(filter, currentPath, Bitmap.CompressFormat.JPEG, 100)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mosaicView.setSrcPath(currentPath);
                                    }
                                });
                            }
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mosaic_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = findViewById(R.id.tips_info_view);
        // The tip text differs for VIP and other users.
        if (UserManager.isVip()) {
            textView.setText("温馨提示：智能打码为实验功能，优先对高级版用户开放。");
        } else {
            textView.setText("温馨提示：如果有信息遗漏，可以手动打码补充噢");
        }

        mosaicView = findViewById(R.id.mosaic_view);
        //默认使用马赛克模式和处理方式
        mosaicView.setMode(MosaicView.Mode.GRID);
        mosaicView.setEffect(MosaicView.Effect.BLUR);

        findViewById(R.id.ai_magic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to login and nothing else happens.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(ImageAiMosaicActivity.this);
                } else {
                    if (!UserManager.isVip()) {
                        ToastUtil.showError(MApplication.getInstance(), ImageAiMosaicActivity.this.getString(R.string.open_vip_tips));
                        OpenVipActivity.start(ImageAiMosaicActivity.this);
                    }
                    // Recognition runs only while no words are stored, so taps after a successful
                    // run just show a toast instead of uploading again.
                    if (wordsResultList.isEmpty()) {
                        recognizeText(currentPath);
                    } else {
                        ToastUtil.showInfo(MApplication.getInstance(), "智能打码已完成，如有偏差，可以进行手动补充喵~");
                    }
                }
            }
        });

        findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mosaicView.undo();
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mosaicView.clear();
                // After clearing, erase mode is switched off for the next touch.
                mosaicView.setErase(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ai_doggy, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Deletes the cache dir, where compressAndLoad and applyOcrMosaic write their files.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    /**
     * Runs on the main thread and uses only the first selected file; the OCR state is cleared so
     * the ai button recognizes the new image instead of reporting it done.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        currentPath = event.mediaFiles.get(0).getPath();
        ocrResult = null;
        wordsResultList.clear();
        compressAndLoad(currentPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.menu_reset) {
                // Reset hands the untouched launch file to ImageMosaicActivity and closes this
                // screen, so all edits made here are dropped.
                ImageMosaicActivity.launch(this, Arrays.asList(MediaFileUtil.fromPath(originalPath)));
                finish();
            } else if (item.getItemId() == R.id.menu_share) {
                DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.share_image), getString(R.string.share_image_to_wechat), getString(R.string.set_pdf_pwd_1)), new ChoiceListener() {
                    @Override
                    public void onChoice(String choice, int choiceIndex) {
                        // Index 0 saves the image and index 1 saves and shares it.
                        switch (choiceIndex) {
                            case 0:
                                saveMosaic(false);
                                break;
                            case 1:
                                saveMosaic(true);
                                break;
                        }
                    }
                });
            }
        }
        // Returns true for every item without calling super.
        return true;
    }

    /**
     * mosaicView.save runs on the IO thread; MessageUtil is told only when the save succeeds, and
     * the waiting dialog is dismissed either way.
     */
    private void saveMosaic(boolean share) {
        WaitingDialog.show(this, R.string.image_2_magic_dialog_title);
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
                if (mosaicView.save(path)) {
                    MessageUtil.notifyImageSaved(ImageAiMosaicActivity.this, path, share);
                }
                LoadingDialog.dismissLoading();
            }
        });
    }
}
