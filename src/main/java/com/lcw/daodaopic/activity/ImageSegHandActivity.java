/*
 * Lets the user cut an object out of a photo by tracing over it, then place the cutout on a chosen
 * background and save it. Once the segmentation engine reports ready, initData decodes and rotates
 * the photo, fits it into originalImageView and installs a touch listener. While the user traces,
 * each stroke is drawn on resultImageView and its points are also converted into source-bitmap
 * pixels. On release the image path is posted to the server, and the decoded reply and the stroke
 * points go to the engine, whose returned mask becomes a sticker on posterCanvas. Texture, color
 * or picked-image backgrounds are applied to posterCanvas, and the save menu writes either the
 * bare cutout or the composed canvas as PNG.
 */
package com.lcw.daodaopic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huawei.hms.videoeditor.ai.HVEAIApplication;
import com.huawei.hms.videoeditor.ai.HVEAIInitialCallback;
import com.huawei.hms.videoeditor.ai.HVEAIObjectSeg;
import com.huawei.hms.videoeditor.ai.HVEAIProcessCallback;
import com.huawei.hms.videoeditor.ai.HVEPosition2D;
import com.king.app.dialog.R;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.adapter.TextureBgDetailAdapter;
import com.lcw.daodaopic.adapter.TextureBgListAdapter;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.entity.TextureBgListEntity;
import com.lcw.daodaopic.view.poster.PosterCanvasView;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.ImageSelectedEvent;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ActivityConfig;
import helper.ConfirmDialog;
import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.EventTracker;
import util.FileUtil;
import util.MediaFileUtil;
import util.CacheDirUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class ImageSegHandActivity extends DdpActivity {
    private ImageView originalImageView; // 原图
    private ImageView resultImageView; // 触摸轨迹
    /**
     * Package-visible so ShowBitmapTask can set its background; made visible when a cutout is
     * applied and hidden again by the reset menu item.
     */
    PosterCanvasView posterCanvas;
    private TextureBgListAdapter bgListAdapter;
    private TextureBgDetailAdapter bgDetailAdapter;
    private IMGColorGroup colorGroup;
    /**
     * One entry per category folder under bg, built by loadBackgrounds from the folder's index and
     * its first file as thumbnail.
     */
    private List<TextureBgListEntity> bgListEntities = new ArrayList<>();
    /**
     * Category index mapped to the absolute paths of every file in that folder.
     */
    private Map<Integer, ArrayList<String>> bgDetailMap = new HashMap<>();
    /**
     * Files of the selected category; the detail adapter holds this very list, so it is only
     * cleared and refilled, never reassigned.
     */
    private List<String> bgDetailPaths = new ArrayList<>();
    private Bitmap sourceBitmap; // 原始图像Bitmap
    /**
     * Its size equals the layout size given to originalImageView in initData, so touch coordinates
     * on that view are pixel coordinates in this bitmap.
     */
    private Bitmap scaledBitmap; // 原图缩放后Bitmap(显示图像)
    private Bitmap resultBitmap; // 识别结果图Bitmap
    private String imagePath;
    private HVEAIObjectSeg segEngine; // 识别引擎

    /**
     * Stroke points in source-bitmap pixels, passed to the engine; a new list is made on each
     * ACTION_DOWN.
     */
    private List<HVEPosition2D> segPoints = new ArrayList<>();
    /**
     * The same stroke in view coordinates, used only to draw the trace.
     */
    private List<HVEPosition2D> touchPoints = new ArrayList<>();

    private boolean resultShown;

    //画图
    private void drawPath(List<HVEPosition2D> points) {
        // Builds a new transparent bitmap the size of originalImageView on every call and strokes
        // the whole polyline onto it, so each move event redraws all points so far. points needs
        // at least one entry, which ACTION_DOWN always adds; a single point gives a moveTo with no
        // lineTo.
        Bitmap drawBitmap = Bitmap.createBitmap(originalImageView.getWidth(), originalImageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawBitmap);
        Paint paint = new Paint();
        Path path = new Path();

        int size = points.size();
        path.moveTo(points.get(0).xPos, points.get(0).yPos);
        for (int i = 1; i < size; i++) {
            path.lineTo(points.get(i).xPos, points.get(i).yPos);
        }

        paint.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);

        canvas.drawBitmap(drawBitmap, 0, 0, null);
        canvas.drawPath(path, paint);

        resultImageView.setImageBitmap(drawBitmap);
    }

    //从图形到实际图片坐标转换
    private float toSourceX(float xPos) {
        // Maps a view x coordinate to source pixels by the ratio of source width to display width;
        // with a 1080-wide display bitmap and a 3000-wide source, x = 540 gives 540 / 1080 * 3000
        // = 1500. Before both bitmaps exist it returns 0.
        if (scaledBitmap == null || sourceBitmap == null || scaledBitmap.getWidth() == 0 || sourceBitmap.getWidth() == 0) {
            return 0;
        }
        return xPos / scaledBitmap.getWidth() * sourceBitmap.getWidth();
    }

    private float toSourceY(float yPos) {
        if (scaledBitmap == null || sourceBitmap == null || scaledBitmap.getWidth() == 0 || sourceBitmap.getWidth() == 0) {
            return 0;
        }
        // Same mapping on the vertical axis, using the heights.
        return yPos / scaledBitmap.getHeight() * sourceBitmap.getHeight();
    }

    /**
     * Passes the photo path under the IMAGE_PATH extra that initData reads.
     */
    public static void start(Activity activity, String imgPath) {
        Intent starter = new Intent(activity, ImageSegHandActivity.class);
        starter.putExtra("IMAGE_PATH", imgPath);
        activity.startActivity(starter);
    }

    @Override
    protected int bindLayout() {
        return 2131492952;
    }

    /**
     * Copies the bg asset tree into the app directory on an IO thread, then rebuilds the lists on
     * the UI thread, where the adapters can be notified.
     */
    private void loadBackgrounds() {
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.copyAssets(ImageSegHandActivity.this, "bg", CacheDirUtil.getAppDir() + "/bg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bgListEntities.clear();
                        bgDetailPaths.clear();
                        bgDetailMap.clear();
                        File folderFile = new File(CacheDirUtil.getAppDir() + "/bg");
                        if (folderFile.exists() && folderFile.listFiles() != null) {
                            for (int i = 0; i < folderFile.listFiles().length; i++) {
                                // Each child of bg is read as one category folder: its first file
                                // becomes the thumbnail in bgListEntities and all its files go
                                // into bgDetailMap under the child's index, so every child has to
                                // be a folder holding at least one file.
                                bgListEntities.add(new TextureBgListEntity(i, folderFile.listFiles()[i].listFiles()[0].getAbsolutePath()));
                                ArrayList bgs = new ArrayList();
                                for (int j = 0; j < folderFile.listFiles()[i].listFiles().length; j++) {
                                    bgs.add(folderFile.listFiles()[i].listFiles()[j].getAbsolutePath());
                                }
                                bgDetailMap.put(i, bgs);
                            }
                            // The detail row starts with the first category's files, and both
                            // selections are set to -1 so nothing shows as picked.
                            if (bgDetailMap.size() > 0) {
                                bgDetailPaths.addAll(bgDetailMap.get(0));
                                bgListAdapter.setSelectedPosition(-1);
                                bgDetailAdapter.setSelectedPosition(-1);
                                bgListAdapter.notifyDataSetChanged();
                                bgDetailAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // A field rather than a local, because a rotated copy in the cache directory may replace
        // it later.
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        LoadingDialog2.show(this, 2131820802);

        loadBackgrounds();

        // 初始化引擎
        HVEAIApplication.getInstance().setApiKey(ActivityConfig.getAiApiKey());
        segEngine = new HVEAIObjectSeg();
        // Work that needs the engine waits for onSuccess: the photo is decoded and the touch
        // listener installed only there, so strokes made before the engine is ready are not
        // captured.
        segEngine.initEngine(new HVEAIInitialCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onSuccess() {
                // 解出原图bitmap
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        sourceBitmap = BitmapFactory.decodeFile(imagePath);
                        // Applies the rotation reported by BitmapUtil.getBitmapDegree. The rotated
                        // bitmap is saved as JPEG in the cache directory and imagePath switches to
                        // it, so the path later posted to the server matches the upright bitmap
                        // the stroke points are measured on; if saving fails, the original path
                        // stays.
                        int degree = BitmapUtil.getBitmapDegree(imagePath);
                        if (degree != 0) {
                            sourceBitmap = BitmapUtil.rotateBitmapByDegree(sourceBitmap, degree);
                            String path = CacheDirUtil.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
                            if (BitmapUtil.saveBitmapFile(sourceBitmap, path, 90, Bitmap.CompressFormat.JPEG)) {
                                imagePath = path;
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) originalImageView.getLayoutParams();
                                int fontViewWidth = originalImageView.getWidth();
                                int fontViewHeight = originalImageView.getHeight();
                                int bgWidth = sourceBitmap.getWidth();
                                int bgHeight = sourceBitmap.getHeight();
                                // Fits the photo inside the view without cropping by taking the
                                // smaller ratio; for a 1080x1200 view and a 3000x2000 photo,
                                // widthScale is 0.36 and heightScale 0.6, so the display size is
                                // 1080x720.
                                float widthScale = fontViewWidth * 1.0f / bgWidth;
                                float heightScale = fontViewHeight * 1.0f / bgHeight;

                                float scale = Math.min(widthScale, heightScale);

                                int scaleBitmapWidth = (int) (bgWidth * scale);
                                int scaleBitmapHeight = (int) (bgHeight * scale);

                                // Both views get the same params sized exactly to the display
                                // bitmap, so touch coordinates line up with scaledBitmap pixels
                                // and the canvas covers the same area.
                                layoutParams.width = scaleBitmapWidth;
                                layoutParams.height = scaleBitmapHeight;
                                originalImageView.setLayoutParams(layoutParams);
                                posterCanvas.setLayoutParams(layoutParams);

                                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaleBitmapWidth, scaleBitmapHeight, true);
                                originalImageView.setImageBitmap(scaledBitmap);

                                LoadingDialog.dismissLoading();
                            }
                        });
                    }
                });
                // Returning true for every event consumes ACTION_DOWN, which keeps the gesture's
                // later MOVE and UP events coming to this listener.
                originalImageView.setOnTouchListener((v, event) -> {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN://按下，执行一次
                            // A new stroke starts fresh lists: touchPoints keeps view coordinates
                            // for drawing, segPoints the same point mapped into source pixels.
                            touchPoints = new ArrayList<>();
                            touchPoints.add(new HVEPosition2D(event.getX(), event.getY()));

                            segPoints = new ArrayList<>();
                            segPoints.add(new HVEPosition2D(toSourceX(event.getX()), toSourceY(event.getY())));

                            //画触点
                            drawPath(touchPoints);
                            break;
                        case MotionEvent.ACTION_MOVE://移动中，会走多次
                            // Only the current position of each move event is used; historical
                            // points batched into the event are not read.
                            touchPoints.add(new HVEPosition2D(event.getX(), event.getY()));
                            segPoints.add(new HVEPosition2D(toSourceX(event.getX()), toSourceY(event.getY())));
                            //画触点
                            drawPath(touchPoints);
                            break;
                        case MotionEvent.ACTION_UP: // 放开上移动作
                            // Release starts segmentation: a loading dialog appears, and the trace
                            // image is cleared once the final path has been drawn.
                            LoadingDialog2.show(ImageSegHandActivity.this, 2131820802);
                            drawPath(touchPoints);
                            resultImageView.setImageBitmap(null);
                            if (segEngine != null) {
                                // 开启手动抠图
                                Map<String, String> parameter = new HashMap<>();
                                // Only the path string is posted, under the imagePath key, to the
                                // OBJECT_SEG endpoint; the reply is passed through ResponseDecoder
                                // and parsed into a StringEntity.
                                parameter.put("imagePath", imagePath);
                                new HttpUtil().doPost(UrlBuilder.build(ApiUrls.OBJECT_SEG), parameter, new StringCallBack() {
                                    @Override
                                    public void onFailed(String s) {
                                        LoadingDialog.dismissLoading();
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(s), StringEntity.class);
                                        // The field is read once into a local because onDestroy
                                        // nulls it; the null check and the detect call then use
                                        // the same reference.
                                        HVEAIObjectSeg engine = segEngine;
                                        if (engine != null && stringEntity != null && stringEntity.getData() != null) {
                                            // The data field is Base64-decoded and the bytes
                                            // turned into a String with the platform charset; that
                                            // string and the source-coordinate stroke are what
                                            // objectSegImageDetect receives.
                                            String imageBase64 = new String(Base64.decode(stringEntity.getData(), Base64.DEFAULT));
                                            engine.objectSegImageDetect(imageBase64, segPoints, new HVEAIProcessCallback<byte[]>() {
                                                @Override
                                                public void onProgress(int progress) {

                                                }

                                                // Runs on the UI thread. If applyMask returns null,
                                                // the views stay as they are; otherwise the photo
                                                // and trace are hidden, the cutout is added to
                                                // posterCanvas as a sticker and the default texture
                                                // background is drawn.
                                                private void applyResult(byte[] maskData) {
                                                    LoadingDialog.dismissLoading();
                                                    resultBitmap = applyMask(maskData); // 应用蒙版
                                                    if (resultBitmap != null) {
                                                        originalImageView.setVisibility(View.INVISIBLE);
                                                        resultImageView.setVisibility(View.INVISIBLE);
                                                        posterCanvas.setVisibility(View.VISIBLE);
                                                        posterCanvas.addSticker(resultBitmap);
                                                        showTextureBackground();
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(byte[] maskData) {
                                                    // Posted to the UI thread because applyResult
                                                    // changes views.
                                                    runOnUiThread(()->applyResult(maskData));
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            LoadingDialog.dismissLoading();
                                                            ToastUtil.showError(MApplication.getInstance(), message);
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // A missing engine, an unparsable reply or empty data
                                            // only dismisses loading, with no message.
                                            LoadingDialog.dismissLoading();
                                        }
                                    }
                                });
                            }
                        default:
                            break;
                    }
                    return true;
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showErrorDialog("初始化AI算法引擎失败，请重启应用试试~");
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("智能抠图");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tv_tip = findViewById(R.id.tv_tip);
        tv_tip.setGravity(Gravity.LEFT);
        tv_tip.setText("温馨提示：智能抠图为实验功能，对服务器消耗较大，优先对高级版用户开放。");

        if (UserManager.isVip()) {
            findViewById(R.id.tv_tip).setVisibility(View.GONE);
        }

        originalImageView = findViewById(R.id.iv_on);
        resultImageView = findViewById(R.id.iv_no);
        posterCanvas = findViewById(R.id.poster_canvas);

        colorGroup = findViewById(R.id.colorGroup);
        // Picking a preset color clears any texture selection, so only one background source
        // appears chosen, then fills the canvas with that color.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                applySolidBackground(colorGroup.getCheckColor());
            }
        });

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgListAdapter = new TextureBgListAdapter(2131493112, bgListEntities);
        rv.setAdapter(bgListAdapter);

        RecyclerView rv_child = findViewById(R.id.rv_child);
        rv_child.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built on bgDetailPaths itself, which is why that list is refilled in
        // place everywhere else.
        bgDetailAdapter = new TextureBgDetailAdapter(2131493111, bgDetailPaths);
        rv_child.setAdapter(bgDetailAdapter);

        bgListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Choosing a category swaps the detail row to that category's files from
                // bgDetailMap and clears the detail selection; the canvas background only changes
                // once a detail item is tapped.
                bgListAdapter.setSelectedPosition(i);
                bgListAdapter.notifyDataSetChanged();
                bgDetailPaths.clear();
                bgDetailPaths.addAll(bgDetailMap.get(i));
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
            }
        });
        bgDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // A texture tap clears the color choice and loads that file on an IO thread as a
                // tiled background.
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(i);
                bgDetailAdapter.notifyDataSetChanged();
                loadImageInBackground(bgDetailPaths.get(i), true);
            }
        });

        findViewById(R.id.rb_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the built-in repeating texture and clears both the color and texture
                // selections.
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                showTextureBackground();
            }
        });

        findViewById(R.id.rb_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                // The first option opens a color picker starting at white with no alpha; the
                // second asks for a hex code.
                DialogHelper.showListDialog(ImageSegHandActivity.this, getString(2131821057), Arrays.asList(getString(2131821055), getString(2131821056)), new ChoiceListener() {
                    @Override
                    public void onChoice(String result, int pos) {
                        if (pos == 0) {
                            new top.defaults.colorpicker.ColorPickerPopup.Builder(ImageSegHandActivity.this)
                                    .initialColor(Color.WHITE)
                                    .enableBrightness(true)
                                    .enableAlpha(false)
                                    .okTitle(getString(2131820825))
                                    .cancelTitle(getString(2131820728))
                                    .showIndicator(true)
                                    .showValue(false)
                                    .build().show(view, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                        @Override
                                        public void onColorPicked(int color) {
                                            colorGroup.clearCheck();
                                            applySolidBackground(color);
                                        }
                                    });
                        } else if (pos == 1) {
                            InputDialog.show(ImageSegHandActivity.this, getString(2131821056), getString(2131820723), getString(2131820825), getString(2131820728))
                                    .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                        @Override
                                        public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) {
                                            // Input has to start with # and be accepted by
                                            // Color.parseColor, such as #FF0000 or #80FF0000;
                                            // anything else, like red or #12, shows the same toast
                                            // and returns true. Empty input applies nothing and
                                            // returns false.
                                            if (!TextUtils.isEmpty(inputStr)) {
                                                if (inputStr.startsWith("#")) {
                                                    try {
                                                        Integer integer = Color.parseColor(inputStr);
                                                        applySolidBackground(integer);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.show(MApplication.getInstance(), getString(2131821441));
                                                        return true;
                                                    }
                                                } else {
                                                    ToastUtil.show(MApplication.getInstance(), getString(2131821441));
                                                    return true;
                                                }

                                            }
                                            return false;
                                        }
                                    });
                        }
                    }
                });
            }
        });

        findViewById(R.id.rb_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPickerActivity.start(ImageSegHandActivity.this, 0, "TYPE_IMAGE_REPLACE", 1);
            }
        });

        EventTracker.trackEvent(EventTracker.SEG_PAGE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558424, menu);
        return true;
    }

    /**
     * Delivered on the main thread; only the first file in the event is loaded, as a non-tiled
     * background, so mediaFiles must not be empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        loadImageInBackground(event.mediaFiles.get(0).getPath(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.menu_help) {
                AiShowActivity.start(this);
            } else if (item.getItemId() == R.id.menu_reset) {
                // Reset returns to tracing mode: the display bitmap and trace view come back, the
                // canvas is hidden and emptied, and resultBitmap is cleared, so saving the cutout
                // first asks for a new one.
                originalImageView.setImageBitmap(scaledBitmap);
                originalImageView.setVisibility(View.VISIBLE);
                resultImageView.setVisibility(View.VISIBLE);
                posterCanvas.setVisibility(View.INVISIBLE);
                resultBitmap = null;
                posterCanvas.clear();
            } else if (item.getItemId() == R.id.menu_save) {
                // The first choice saves the bare cutout with its transparency; the second saves
                // the composed canvas from exportBitmap(2).
                DialogHelper.showListDialog(ImageSegHandActivity.this, getString(2131820817),
                        new String[]{"保存抠图（透明背景）", "保存合成图（包含背景）"}, new ChoiceListener() {
                            @Override
                            public void onChoice(String result, int pos) {
                                if (pos == 0) {
                                    saveResult(resultBitmap);
                                } else if (pos == 1) {
                                    Bitmap bitmap = posterCanvas.exportBitmap(2);
                                    saveResult(bitmap);
                                }
                            }
                        });
            }
        }
        return true;
    }

    /**
     * Turns the engine mask into a cutout bitmap half the display size. Pixels past the end of
     * maskData keep their original alpha, and maskData may hold at most 512 * 512 = 262144
     * entries, one per pixel in row-major order.
     */
    private Bitmap applyMask(byte[] maskData) {
        // Stretching to 512x512 ignores the photo's aspect ratio; the final resize to the display
        // bitmap's proportions restores it.
        Bitmap originalBitmap = Bitmap.createScaledBitmap(sourceBitmap, 512, 512, true);
        int[] pixels = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
        originalBitmap.getPixels(pixels, 0, originalBitmap.getWidth(), 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        // 蒙版值写入透明通道
        for (int i = 0; i < maskData.length; i++) {
            // Keeps the low 24 RGB bits and ORs in the mask byte shifted left 25 bits; shift binds
            // tighter than &, and & tighter than |.
            pixels[i] = pixels[i] & 0x00ffffff | maskData[i] << 25;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, 512, 512, 512, Bitmap.Config.ARGB_8888);

        if (bitmap != null && scaledBitmap != null) {
            // For a 1080x720 display bitmap the returned cutout is 540x360; without a display
            // bitmap the result is null, as it is when the mask cannot be applied.
            return Bitmap.createScaledBitmap(bitmap, scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2, true);
        } else {
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG, which keeps the cutout's transparency, under a generated name in
     * the image directory on an IO thread, then asks the media scanner to index the path. A null
     * bitmap means no cutout yet and only shows a toast. Failure shows an error toast; success
     * shows a confirm dialog with the path, whose first button opens RecordActivity.
     */
    private void saveResult(Bitmap resultBitmap) {
        if (resultBitmap != null) {
            LoadingDialog2.show(ImageSegHandActivity.this, getString(2131820802));
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    String path = StoragePaths.getImageDir() + File.separator + FileUtil.generateFileName() + ".png";
                    boolean saved = BitmapUtil.saveBitmapFile(resultBitmap, path, Bitmap.CompressFormat.PNG, 90);
                    MediaFileUtil.scanFiles(ImageSegHandActivity.this, new String[]{path}, null);
                    runOnUiThread(() -> {
                        LoadingDialog.dismissLoading();
                        if (!saved) {
                            ToastUtil.showError(MApplication.getInstance(), "保存失败");
                        }
                    });
                    if (saved) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ConfirmDialog confirmDialog = new ConfirmDialog();
                                confirmDialog.show(ImageSegHandActivity.this, String.format(getString(2131820841), path), new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(ImageSegHandActivity.this);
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
                }
            });
        } else {
            ToastUtil.show(MApplication.getInstance(), "请先进行图像抠图");
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after release makes a late HTTP reply find no engine and skip
        // detection.
        if (segEngine != null) { // 释放引擎
            segEngine.releaseEngine();
            segEngine = null;
        }
        super.onDestroy();
    }


    private void applySolidBackground(int colorInt) {
        posterCanvas.setSolidBackground(colorInt);
    }

    /**
     * Decoding runs in LoadImageTask on an IO thread; ShowBitmapTask then uses isTile to choose
     * between a repeated tile and a single background bitmap.
     */
    private void loadImageInBackground(String path, boolean isTile) {
        resultShown = false;
        ThreadManager.getIO().execute(new LoadImageTask(ImageSegHandActivity.this, path, isTile));
    }

    /**
     * Deferred with post so the canvas size is read on a later message of the UI queue, after the
     * visibility change made in applyResult. One drawable resource is repeated in both directions
     * by a BitmapShader across a bitmap of the canvas size, which becomes the background.
     */
    private void showTextureBackground() {
        posterCanvas.post(new Runnable() {
            @Override
            public void run() {
                resultShown = true;
                Bitmap bmpBg = Bitmap.createBitmap(posterCanvas.getWidth(), posterCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmpBg);
                Paint paint = new Paint();
                Bitmap texture = BitmapFactory.decodeResource(getResources(), 2131624041);
                BitmapShader bitmapShader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(bitmapShader);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                posterCanvas.setBackgroundBitmap(bmpBg);
            }
        });

    }

    /**
     * Posted to the UI thread because the engine's error callback calls it. The dialog is built
     * non-cancelable: OK restarts the app after a 300 ms Handler delay, and cancel finishes this
     * screen.
     */
    private void showErrorDialog(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissLoading();
                AlertDialogBuilder.build(ImageSegHandActivity.this)
                        .setTitle(getString(2131820867))
                        .setCancelable(false)
                        .setMessage(msg)
                        .setOkButton(2131820725)
                        .setOnOkButtonClickListener(new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtil.restartApp(ImageSegHandActivity.this);
                                    }
                                }, 300);
                                return false;
                            }
                        })
                        .setCancelButton(2131820724)
                        .setOnCancelButtonClickListener(new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                finish();
                                return false;
                            }
                        })
                        .show();
            }
        });
    }

}
