/*
 * Runs a poster editor screen: images passed in at launch are decoded off the main thread and
 * placed on a PosterCanvasView as stickers, while background textures are copied from assets into
 * the cache and listed in two horizontal lists, a category strip and the images of the chosen
 * category. The background can come from a solid color in the color group, a texture image, a
 * tiled resource, a picked or typed color, or an image delivered by an ImageSelectedEvent. The
 * texture lists and the color group share selection state, so picking one kind of background
 * clears the highlight of the other. Saving exports the canvas either directly to a generated PNG
 * path or through a path obtained from AdLoader for logged-in VIP users.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.TextureBgDetailAdapter;
import com.lcw.daodaopic.adapter.TextureBgListAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.TextureBgListEntity;
import com.lcw.daodaopic.view.poster.PosterCanvasView;

import ad.AdLoader;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import event.ImageSelectedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import listener.ChoiceListener;
import listener.OnInputConfirmListener;

import helper.StoragePaths;
import helper.UserManager;

import me.minetsh.imaging.view.IMGColorGroup;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import top.defaults.colorpicker.ColorPickerPopup;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;

import util.CacheDirUtil;
import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;

/**
 * 海报制作
 */
public class PosterMakerActivity extends DdpActivity {
    private PosterCanvasView posterCanvas;
    private IMGColorGroup colorGroup;
    private TextureBgListAdapter bgListAdapter;
    private TextureBgDetailAdapter bgDetailAdapter;
    /**
     * One entry per texture category, indexed in the order the cache folders are listed, with the
     * category's first file as its thumbnail.
     */
    private List<TextureBgListEntity> bgList = new ArrayList<>();
    /**
     * Maps a category index in bgList to the absolute paths of every file in that category's
     * folder.
     */
    private Map<Integer, ArrayList<String>> bgImagesMap = new HashMap<>();
    /**
     * Backs the detail adapter, which is built on this same list, so it is cleared and refilled in
     * place and then notified instead of being replaced.
     */
    private List<String> bgDetailImages = new ArrayList<>();

    /**
     * The media list travels as a JSON string under "IMAGE_LIST", which initData parses back into
     * MediaFile objects.
     */
    public static void start(Activity context, List<MediaFile> mediaFiles) {
        Intent intent = new Intent(context, PosterMakerActivity.class);
        String json = GsonUtil.beanToGson(mediaFiles);
        intent.putExtra("IMAGE_LIST", json);
        context.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_poster_maker;
    }

    @Override
    protected void initData() {
        // The canvas is cleared before any sticker is added, so a recreated screen starts empty.
        posterCanvas.clear();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            List<MediaFile> mediaFiles = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each image is decoded on the IO thread with 700 by 700 passed as the
                        // requested size, and only the resulting bitmap is handed to the UI
                        // thread, because the canvas view may only be touched there.
                        for (int i = 0; i < mediaFiles.size(); i++) {
                            try {
                                final Bitmap bitmap = ImageUtil.getBitmap(PosterMakerActivity.this, mediaFiles.get(i).getPath(), 700, 700);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        posterCanvas.addStickerRandom(bitmap);
                                    }
                                });

                            } catch (ExecutionException | InterruptedException e) {
                                // A failed decode skips that image, and the loop goes on with
                                // the next one.
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }
        }

        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // The asset folder "bg" is copied to the cache first; the directory scan below
                // reads the copy, so it must run after this call returns.
                FileUtil.copyAssets(PosterMakerActivity.this, "bg", CacheDirUtil.getCacheDir() + "/bg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bgList.clear();
                        bgDetailImages.clear();
                        bgImagesMap.clear();
                        File rootDir = new File(CacheDirUtil.getCacheDir() + "/bg");
                        // Each subfolder of the cache "bg" folder becomes one category. For
                        // example, folders A with three files and B with two give bgList two
                        // entries and bgImagesMap {0: three paths, 1: two paths}. Order follows
                        // File.listFiles, which does not sort its result.
                        for (int i = 0; rootDir.listFiles() != null && i < rootDir.listFiles().length; i++) {
                            bgList.add(new TextureBgListEntity(i, rootDir.listFiles()[i].listFiles()[0].getAbsolutePath()));
                            ArrayList<String> images = new ArrayList<>();
                            for (int j = 0; j < rootDir.listFiles()[i].listFiles().length; j++) {
                                images.add(rootDir.listFiles()[i].listFiles()[j].getAbsolutePath());
                            }
                            bgImagesMap.put(i, images);
                        }

                        // With at least one category, the detail list starts showing category 0,
                        // while both adapters get -1 so no item is marked as selected.
                        if (bgImagesMap.size() > 0) {
                            bgDetailImages.addAll((Collection<String>) bgImagesMap.get(0));
                            bgListAdapter.setSelectedPosition(-1);
                            bgDetailAdapter.setSelectedPosition(-1);
                            bgListAdapter.notifyDataSetChanged();
                            bgDetailAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Opens the media picker for a single image; onImageSelectedEvent uses the first path of
        // such an event as the new background.
        findViewById(R.id.layout_menu_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPickerActivity.start(PosterMakerActivity.this, 0, "TYPE_IMAGE_REPLACE", 1);
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.PosterDesign);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //显示返回箭头

        posterCanvas = findViewById(R.id.canvasView);

        colorGroup = findViewById(R.id.imageColorGroup);
        // A color choice replaces any texture, so the texture detail selection is reset before the
        // solid background is applied.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                posterCanvas.setSolidBackground(colorGroup.getCheckColor());
            }
        });

        RecyclerView bgListRecyclerView = findViewById(R.id.bg_list_rv);
        bgListRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bgListAdapter = new TextureBgListAdapter(R.layout.item_texture_bg_list, bgList);
        bgListRecyclerView.setAdapter(bgListAdapter);

        RecyclerView bgDetailRecyclerView = findViewById(R.id.bg_detail_rv);
        bgDetailRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bgDetailAdapter = new TextureBgDetailAdapter(R.layout.item_texture_bg_detail, bgDetailImages);
        bgDetailRecyclerView.setAdapter(bgDetailAdapter);

        // Switching category only refills the detail list and resets its selection; the canvas
        // background does not change until a detail image is clicked.
        bgListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                bgListAdapter.setSelectedPosition(position);
                bgListAdapter.notifyDataSetChanged();
                bgDetailImages.clear();
                bgDetailImages.addAll((Collection<String>) bgImagesMap.get(position));
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
            }
        });

        bgDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The color check is cleared before the texture is set; clearing can fire the
                // color listener above, and applying the texture afterwards keeps it from being
                // overwritten by a solid background.
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(position);
                bgDetailAdapter.notifyDataSetChanged();
                // decodeFile decodes the full-size file here, unlike the 700 by 700 request used
                // for stickers.
                Bitmap bitmap = BitmapFactory.decodeFile(bgDetailImages.get(position));
                posterCanvas.setTileBackground(bitmap, true);
            }
        });

        findViewById(R.id.tv_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                applyTiledBackground();
            }
        });

        findViewById(R.id.tv_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                // Both choices first drop the color group check and texture selection, then offer
                // a color wheel (position 0) or a typed hex value (position 1).
                DialogHelper.showListDialog(PosterMakerActivity.this, getString(R.string.ToSelect), Arrays.asList(getString(R.string.desktop_color), getString(R.string.desktop_custom)), new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int position) {
                        switch (position) {
                            case 0:
                                // Starts from white with brightness adjustable and alpha disabled,
                                // so the picked color is passed on as chosen.
                                ColorPickerPopup colorPickerPopup = new ColorPickerPopup.Builder(PosterMakerActivity.this)
                                        .initialColor(Color.WHITE)
                                        .enableBrightness(true)
                                        .enableAlpha(false)
                                        .okTitle(getString(R.string.Selected))
                                        .cancelTitle(getString(R.string.Cancel))
                                        .showIndicator(true)
                                        .showValue(false)
                                        .build();
                                colorPickerPopup.show(v, new ColorPickerPopup.ColorPickerObserver() {
                                    @Override
                                    public void onColorPicked(int color) {
                                        colorGroup.clearCheck();
                                        posterCanvas.setBackgroundColor(color);
                                    }
                                });
                                break;
                            case 1:
                                InputDialog.show(PosterMakerActivity.this, getString(R.string.desktop_custom), getString(R.string.InputHexHint), getString(R.string.Selected), getString(R.string.Cancel))
                                        .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog dialog, View v, String inputText) {
                                                // Empty input changes nothing and returns false.
                                                // Input without a leading "#" shows the hint and
                                                // returns true, as does a value Color.parseColor
                                                // rejects. For example "#FF0000" is applied,
                                                // "FF0000" fails the prefix check, and "#GG0000"
                                                // throws IllegalArgumentException.
                                                if (!TextUtils.isEmpty(inputText)) {
                                                    if (!inputText.startsWith("#")) {
                                                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.InputHexHint));
                                                        return true;
                                                    } else {
                                                        try {
                                                            posterCanvas.setBackgroundColor(Color.parseColor(inputText));
                                                        } catch (IllegalArgumentException e) {
                                                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.InputHexHint));
                                                            return true;
                                                        }
                                                    }

                                                }
                                                return false;
                                            }
                                        });
                                break;
                        }

                    }
                });
            }
        });

        // The first template image is the default background, passed with false instead of the
        // true used for texture clicks.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poster_template_1);
        posterCanvas.setTileBackground(bitmap, false);
    }

    private void applyTiledBackground() {
        // Posting defers the work until the view has been laid out; before that its width and
        // height are 0 and Bitmap.createBitmap throws for a zero size.
        posterCanvas.post(new Runnable() {
            @Override
            public void run() {
                // 获取画布的宽高
                int width = posterCanvas.getWidth();
                int height = posterCanvas.getHeight();

                // 创建一个空的位图，用于绘制平铺背景
                Bitmap tiledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tiledBitmap);

                // 加载原始背景图片
                Paint paint = new Paint();
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.background);

                // 设置图片的平铺方式为重复
                BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);

                // 绘制整个画布
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                posterCanvas.setBackgroundBitmap(tiledBitmap);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poster_maker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Every item, handled or not, returns true, so the event is reported as consumed.
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home://返回键
                    onBackPressed();
                    break;
                case R.id.action_save:
                    DialogHelper.showListDialog(PosterMakerActivity.this, Arrays.asList(getString(R.string.BackgroundTransparent), getString(R.string.JustKeep), getString(R.string.OpenVip)), new ChoiceListener() {
                        @Override
                        public void onChoice(String text, int position) {
                            switch (position) {
                                case 0:
                                    //保存图片
                                    savePoster(false);
                                    break;
                                case 1:
                                    // Users who are not logged in are sent to login and nothing is
                                    // saved; logged-in users without VIP are sent to the VIP page,
                                    // and only VIP users reach savePoster(true).
                                    if (!UserManager.isLoggedIn()) {
                                        LoginActivity.start(PosterMakerActivity.this);
                                        break;
                                    }

                                    if (UserManager.isVip()) {
                                        savePoster(UserManager.isVip());
                                    } else {
                                        OpenVipActivity.start(PosterMakerActivity.this);
                                        ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.in_no_vip_hint));
                                    }
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
        return true;
    }

    private void savePoster(boolean isTransform) {
        // Every exit path below must dismiss this loading dialog.
        LoadingDialog2.show(this, getString(R.string.SaveIng));
        // The file name comes from FileUtil.generateFileName in the image directory; PNG ignores
        // the quality value of 100, so output is lossless either way.
        String savePath = StoragePaths.getImageDir() + File.separator + FileUtil.generateFileName() + ".png";
        if (isTransform) {
            // Exports with TYPE_TRANSFORM, while the other branch uses TYPE_ADD; the two branches
            // differ in both export type and where the file goes.
            final Bitmap bitmap = posterCanvas.exportBitmap(PosterCanvasView.TYPE_TRANSFORM);
            if (bitmap != null) {
                AdLoader adLoader = new AdLoader();
                // The file is written to the path AdLoader returns in bodyString, not to savePath;
                // on failure the error text from AdLoader is shown.
                adLoader.requestSavePath("poster", savePath, new StringCallBack() {
                    @Override
                    public void onFailed(String error) {
                        ToastUtil.showError(MApplication.getInstance(), error);

                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onSuccess(String bodyString) {
                        if (BitmapUtil.saveBitmapFile(bitmap, bodyString, Bitmap.CompressFormat.PNG, 100)) {
                            MessageUtil.notifyImageSaved(PosterMakerActivity.this, bodyString, false);
                        } else {
                            OpenVipActivity.start(PosterMakerActivity.this);
                            ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.in_no_vip_hint));
                        }

                        LoadingDialog.dismissLoading();
                    }
                });
            } else {
                LoadingDialog.dismissLoading();
                ToastUtil.showError(MApplication.getInstance(), "海报制作失败，请联系开发者");
            }
        } else {
            Bitmap bitmap = posterCanvas.exportBitmap(PosterCanvasView.TYPE_ADD);
            if (bitmap != null) {
                boolean saveBitmapFlag = BitmapUtil.saveBitmapFile(bitmap, savePath, Bitmap.CompressFormat.PNG, 100);
                if (saveBitmapFlag) {
                    MessageUtil.notifyImageSaved(this, savePath, false);
                } else {
                    ToastUtil.showError(MApplication.getInstance(), "海报制作失败，请联系开发者");
                }
                LoadingDialog.dismissLoading();
            } else {
                LoadingDialog.dismissLoading();
                ToastUtil.showError(MApplication.getInstance(), "海报制作失败，请联系开发者");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the canvas's sticker and background state is released when
        // the screen goes away.
        posterCanvas.clear();
    }

    private void loadBackground(String path) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null is
        // passed straight to the canvas.
        Bitmap backBitmap = BitmapFactory.decodeFile(path);
        posterCanvas.setBackgroundBitmap(backBitmap);
    }

    /**
     * Delivered on the main thread, so the canvas can be changed directly. Only the first media
     * file is used, and an empty list throws IndexOutOfBoundsException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        //替换背景图片
        loadBackground(event.mediaFiles.get(0).getPath());
    }
}
