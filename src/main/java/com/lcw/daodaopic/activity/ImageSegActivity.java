/*
 * Lets a VIP user cut the subject out of a photo with a remote AI service and arrange the cutouts
 * as stickers over a chosen background. The image path from the intent is compressed, uploaded,
 * and its URL is posted with the intent's type to the effect API on an IO thread. The returned
 * images are downloaded and placed on posterCanvas on the UI thread. Backgrounds can be a tiled
 * default texture, a swatch or picked or typed color, a texture copied from the bundled bg assets,
 * or an imported image decoded by ImageSegLoadTask and applied by ImageSegApplyTask. The save menu
 * writes either the sticker source bitmaps or the rendered composite as PNG files on an IO thread.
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
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.TextureBgDetailAdapter;
import com.lcw.daodaopic.adapter.TextureBgListAdapter;
import com.lcw.daodaopic.entity.AiAvatarEntity;
import com.lcw.daodaopic.entity.AiBodyAnimeEntity;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.entity.TextureBgListEntity;
import com.lcw.daodaopic.view.poster.PosterCanvasView;
import com.lcw.daodaopic.view.poster.StickerView;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.WaitDialog;

import callback.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UploadUtil;
import helper.UserManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.FileUtil;
import util.MessageUtil;
import util.CacheDirUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedTextView;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;
import event.ImageSelectedEvent;

/**
 * Ai抠图
 */
public class ImageSegActivity extends DdpActivity {

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_seg;
    }

    /**
     * Package-visible rather than private because ImageSegApplyTask sets its background directly;
     * it holds the stickers and background that the save options read.
     */
    PosterCanvasView posterCanvas;

    private Toolbar toolbar;

    private PressedTextView stickerButton;

    private IMGColorGroup colorGroup;

    /**
     * Local path from the IMAGE_PATH extra; compressAndUpload reads it, so it must be set before
     * that call.
     */
    private String imagePath;

    /**
     * TYPE extra; it picks the toolbar title and sticker button, is sent as the API's type
     * parameter, and decides which response entity requestAiEffect parses.
     */
    private String imageType;

    /**
     * One entry per subfolder of the copied bg directory, with that folder's first file as its
     * preview; list indexes match the keys of bgDetailMap.
     */
    private List<TextureBgListEntity> bgListEntities = new ArrayList<>();

    /**
     * Maps a category index to the paths of every file in that subfolder.
     */
    private Map<Integer, ArrayList<String>> bgDetailMap = new HashMap<>();

    /**
     * Backing list of the detail adapter, which was built on this instance, so it is cleared and
     * refilled rather than reassigned.
     */
    private List<String> bgDetailPaths = new ArrayList<>();

    private TextureBgListAdapter bgListAdapter;

    private TextureBgDetailAdapter bgDetailAdapter;

    /**
     * Set false by loadImageAsync and set true only inside setDefaultBackground's posted task;
     * passed to renderBitmap when the composite is saved.
     */
    private boolean canvasReady;

    /**
     * Posted to the canvas so getWidth and getHeight are read after layout; called straight from
     * initView they would be zero, and Bitmap.createBitmap rejects a zero width or height.
     */
    private void setDefaultBackground() {
        posterCanvas.post(new Runnable() {
            @Override
            public void run() {
                canvasReady = true;
                // The bitmap matches the view, e.g. a 1080x1440 canvas gives a 1080x1440 ARGB_8888
                // bitmap of 1080*1440*4 = 6,220,800 bytes.
                Bitmap bitmap = Bitmap.createBitmap(posterCanvas.getWidth(), posterCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                // The texture is a drawable referenced by a numeric resource id.
                Bitmap texture1 = BitmapFactory.decodeResource(getResources(), 2131624041);
                // REPEAT on both axes tiles the texture across the whole rect instead of
                // stretching it to fit.
                BitmapShader shader = new BitmapShader(texture1, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                posterCanvas.setBackgroundBitmap(bitmap);
            }
        });
    }

    /**
     * Can be called from IO threads because the work is posted to the UI thread; an empty or null
     * message skips the toast but still dismisses the loading dialog.
     */
    private void showMessage(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(MApplication.getInstance(), message);
                }
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * Callable from the IO thread; clears the canvas and places each result bitmap with
     * addStickerRandom, and a null list shows the HTTP error message instead.
     */
    private void showResultBitmaps(List<Bitmap> bitmaps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmaps != null) {
                    posterCanvas.clear();
                    for (int i = 0; i < bitmaps.size(); i++) {
                        posterCanvas.addStickerRandom(bitmaps.get(i));
                    }
                } else {
                    showMessage(getString(R.string.tips_request_http_error));
                }
            }
        });
    }

    /**
     * Failure path of the request: VIP users get a non-cancelable error dialog whose OK button
     * finishes the activity, others get a VIP-only toast and are sent to the VIP page.
     */
    private void showRetryDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissLoading();
                AlertDialogBuilder alertDialog = AlertDialogBuilder.build(ImageSegActivity.this)
                        .setTitle(getString(R.string.dialog_title_tips))
                        .setCancelable(false);
                if (UserManager.isVip()) {
                    alertDialog.setMessage(getString(R.string.tips_request_http_error))
                            .setOkButton(R.string.ok)
                            .setOnOkButtonClickListener(new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    ImageSegActivity.this.finish();
                                    return false;
                                }
                            }).show();
                } else {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_vip_only));
                    OpenVipActivity.start(ImageSegActivity.this);
                }
            }
        });
    }

    // 压缩并上传
    private void compressAndUpload() {
        // Non-VIP users never reach the upload; they get a dialog whose OK opens the VIP page and
        // finishes this activity. For VIP users this is the only entry to the compress, upload and
        // request chain.
        if (UserManager.isVip()) {
            // ignoreBy(4096) leaves files under 4096 KB uncompressed, and the filter keeps GIFs
            // and empty paths out of compression.
            Luban.with(this).load(imagePath)
                    .ignoreBy(4096)
                    .setTargetDir(CacheDirUtil.getCacheDir())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // E.g. "a/b.GIF" lowercases to "a/b.gif", which ends with ".gif", so
                            // apply returns false.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(Throwable e) {
                            // A compression error ends the chain here; no upload or request is
                            // made.
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void onStart() {
                            WaitDialog.show(ImageSegActivity.this, getString(R.string.tips_wait));
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Uploads whatever file Luban hands back, which is the compressed copy
                            // when compression ran.
                            uploadImage(file.getAbsolutePath());
                        }
                    }).launch();
        } else {
            // The cancel button returns false and does nothing more, leaving the user on this
            // screen without a cutout.
            AlertDialogBuilder.show(this, getString(R.string.dialog_title_tips), getString(R.string.tips_vip_only))
                    .setCancelable(false)
                    .setOkButton(R.string.vip)
                    .setCancelButton(R.string.cancel)
                    .setOnOkButtonClickListener(new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            OpenVipActivity.start(ImageSegActivity.this);
                            ImageSegActivity.this.finish();
                            return false;
                        }
                    }).setOnCancelButtonClickListener(new OnDialogButtonListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            return false;
                        }
                    });
        }

    }

    // 上传图片
    private void uploadImage(String path) {
        // Uploads under the "aieffect" category; the URL the callback receives starts the effect
        // request, and requestAiEffect treats an empty URL as a failure.
        UploadUtil.upload(this, path, "aieffect", new UploadCallback() {
            @Override
            public void onUploaded(String imageUrl) {
                requestAiEffect(imageUrl);
            }
        });
    }

    // 请求Ai抠图
    private void requestAiEffect(String imageUrl) {
        // Runs the blocking POST and all result downloads on an IO thread; outcomes reach the UI
        // through showMessage, showResultBitmaps or showRetryDialog, which post back to the UI
        // thread.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // An empty upload URL skips the request and shows a message from a numeric
                // resource id.
                if (!TextUtils.isEmpty(imageUrl)) {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> params = new HashMap<>();
                    try {
                        params.put("imageUrl", imageUrl);
                        params.put("type", imageType);
                        // The raw response passes through ResponseDecoder before Gson; the data
                        // field of StringEntity holds a nested JSON string that is parsed a second
                        // time below according to imageType.
                        String result = httpUtil.doSyncPost(UrlBuilder.build(ApiUrls.AI_EFFECT_API), params);
                        result = ResponseDecoder.decode(result);
                        StringEntity stringEntity = GsonUtil.gsonToBean(result, StringEntity.class);
                        if (stringEntity != null) {
                            // The avatar type can return several elements, each becoming its own
                            // sticker.
                            if (imageType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR")) {
                                AiAvatarEntity aiAvatarEntity = GsonUtil.gsonToBean(stringEntity.getData(), AiAvatarEntity.class);
                                // Every link of the chain is null-checked and the element list
                                // must be non-empty before any download starts.
                                if (aiAvatarEntity.getStatusCode() == 200
                                        && aiAvatarEntity.getBody() != null
                                        && aiAvatarEntity.getBody().getData() != null
                                        && aiAvatarEntity.getBody().getData().getElements() != null
                                        && !aiAvatarEntity.getBody().getData().getElements().isEmpty()) {
                                    try {
                                        List<Bitmap> bitmapList = new ArrayList<>();
                                        // Downloads one by one on this IO thread; an exception on
                                        // any element drops the whole list and shows the retry
                                        // dialog instead.
                                        for (int i = 0; i < aiAvatarEntity.getBody().getData().getElements().size(); i++) {
                                            Bitmap bitmap = ImageUtil.getBitmap(ImageSegActivity.this,
                                                    aiAvatarEntity.getBody().getData().getElements().get(i).getImageURL());
                                            bitmapList.add(bitmap);
                                        }
                                        // Both calls post to the UI queue in this order, so the
                                        // stickers are placed before the success toast appears and
                                        // the loading dialog is dismissed.
                                        showResultBitmaps(bitmapList);
                                        showMessage(getString(R.string.tips_request_success));
                                    } catch (Exception e) {
                                        showRetryDialog();
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessage(getString(R.string.tips_request_http_error));
                                }
                            } else if (imageType.equals("TYPE_IMAGE_EFFECT_IMAGE_SEG")) {
                                // This type returns a single image URL, which is wrapped in a
                                // one-element list so it takes the same sticker path as the avatar
                                // type.
                                AiBodyAnimeEntity aiBodyAnimeEntity = GsonUtil.gsonToBean(stringEntity.getData(), AiBodyAnimeEntity.class);
                                if (aiBodyAnimeEntity.getStatusCode() == 200
                                        && aiBodyAnimeEntity.getBody() != null
                                        && aiBodyAnimeEntity.getBody().getData() != null
                                        && !TextUtils.isEmpty(aiBodyAnimeEntity.getBody().getData().getImageURL())) {
                                    try {
                                        Bitmap bitmap = ImageUtil.getBitmap(ImageSegActivity.this,
                                                aiBodyAnimeEntity.getBody().getData().getImageURL());
                                        List<Bitmap> bitmapList = Arrays.asList(bitmap);
                                        showResultBitmaps(bitmapList);
                                        showMessage(getString(R.string.tips_request_success));
                                    } catch (Exception e) {
                                        showRetryDialog();
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessage(getString(R.string.tips_request_http_error));
                                }
                            }
                        } else {
                            // A response that does not parse into StringEntity counts as a
                            // retryable failure.
                            showRetryDialog();
                        }
                    } catch (Exception e) {
                        // Network, decoding and parsing exceptions from any step above end up
                        // here.
                        showRetryDialog();
                        e.printStackTrace();
                    }
                } else {
                    showMessage(getString(2131821556));
                }
            }
        });
    }

    /**
     * Starts the screen with the TITLE, TYPE and IMAGE_PATH extras that initView and initData
     * read; the request is sent only if IMAGE_PATH names an existing file.
     */
    public static void start(Activity activity, String title, String imagePath, String type) {
        Intent intent = new Intent(activity, ImageSegActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", type);
        intent.putExtra("IMAGE_PATH", imagePath);
        activity.startActivity(intent);
    }

    /**
     * Writes each bitmap as a PNG in the image dir on an IO thread and then reports all paths in
     * one notifyImageSaved call; a null or empty list only shows a toast.
     */
    private void saveBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps != null && !bitmaps.isEmpty()) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    List<String> filePaths = new ArrayList<>();
                    for (int i = 0; i < bitmaps.size(); i++) {
                        // The _i suffix tells files from one call apart, e.g. the third bitmap's
                        // name ends in _2.png; PNG is lossless, so the quality of 100 has no
                        // effect.
                        String sdFileUrl = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + "_" + i + ".png";
                        BitmapUtil.saveBitmapFile(bitmaps.get(i), sdFileUrl,
                                Bitmap.CompressFormat.PNG, 100);
                        filePaths.add(sdFileUrl);
                    }
                    MessageUtil.notifyImageSaved(ImageSegActivity.this, filePaths, false);
                }
            });
        } else {
            ToastUtil.show(MApplication.getInstance(), "当前图层没有抠图素材噢~");
        }
    }

    /**
     * Decodes path through ImageSegLoadTask on an IO thread; when the bitmap is ready,
     * ImageSegApplyTask uses tile to choose between setTileBackground and setBackgroundBitmap.
     */
    private void loadImageAsync(String path, boolean isTile) {
        canvasReady = false;
        ThreadManager.getIO().execute(new ImageSegLoadTask(this, path, isTile));
    }

    @Override
    protected void initData() {
        // Uses toolbar and stickerButton, so initView must already have run; only the avatar type
        // shows the sticker button and gets its own title.
        imageType = getIntent().getStringExtra("TYPE");
        if ("TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR".equals(imageType)) {
            stickerButton.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.title_activity_image_seg_avatar);
        } else {
            stickerButton.setVisibility(View.GONE);
            toolbar.setTitle(R.string.title_activity_image_seg);
        }

        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // The AI request starts only when the path names an existing file; otherwise the screen is
        // still usable for backgrounds and imported stickers.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            compressAndUpload();
        }

        // Copies the bundled bg assets into the app dir off the UI thread, then rebuilds the
        // category data on the UI thread, where the adapters are notified.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtil.copyAssets(ImageSegActivity.this, "bg", CacheDirUtil.getAppDir() + "/bg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bgListEntities.clear();
                        bgDetailPaths.clear();
                        bgDetailMap.clear();
                        File file = new File(CacheDirUtil.getAppDir() + "/bg");
                        // Each subfolder i becomes category i, with its first file as preview and
                        // all its files under key i; every entry of bg is expected to be a
                        // non-empty folder. E.g. folders of 3 and 5 files give two categories,
                        // with map {0: 3 paths, 1: 5 paths}.
                        for (int i = 0; file.listFiles() != null && i < file.listFiles().length; i++) {
                            bgListEntities.add(new TextureBgListEntity(i, file.listFiles()[i].listFiles()[0].getAbsolutePath()));
                            ArrayList<String> bgs = new ArrayList<>();
                            for (int j = 0; j < file.listFiles()[i].listFiles().length; j++) {
                                bgs.add(file.listFiles()[i].listFiles()[j].getAbsolutePath());
                            }
                            bgDetailMap.put(i, bgs);
                        }
                        // The first category's files fill the detail row, but both selections are
                        // reset to -1 so nothing shows as chosen.
                        if (bgDetailMap.size() > 0) {
                            bgDetailPaths.addAll(bgDetailMap.get(0));
                            bgListAdapter.setSelectedPosition(-1);
                            bgDetailAdapter.setSelectedPosition(-1);
                            bgListAdapter.notifyDataSetChanged();
                            bgDetailAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_image_seg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A non-empty TITLE extra replaces the default title on the action bar.
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        TextView tips = (TextView) findViewById(R.id.tv_tips);
        // The tip is shown only to non-VIP users; tapping it opens the VIP page.
        if (UserManager.isVip()) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
            tips.setGravity(Gravity.LEFT);
            tips.setText("温馨提示：智能抠图为AI功能，对服务器消耗较大，目前只对高级版用户开放。");
        }
        findViewById(R.id.tv_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenVipActivity.start(ImageSegActivity.this);
            }
        });

        posterCanvas = (PosterCanvasView) findViewById(R.id.poster_seg_canvas);
        stickerButton = (PressedTextView) findViewById(R.id.sticker_btn);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerActivity.start(ImageSegActivity.this);
            }
        });

        colorGroup = (IMGColorGroup) findViewById(R.id.cg_color);
        // Picking a swatch clears the texture selection and paints a solid background in the
        // checked color.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                posterCanvas.setSolidBackground(colorGroup.getCheckColor());
            }
        });

        RecyclerView bgListView = (RecyclerView) findViewById(R.id.rv_bg_list);
        bgListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgListAdapter = new TextureBgListAdapter(R.layout.adapter_texture_bg_list, bgListEntities);
        bgListView.setAdapter(bgListAdapter);

        RecyclerView bgDetailView = (RecyclerView) findViewById(R.id.rv_bg_detail);
        bgDetailView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgDetailAdapter = new TextureBgDetailAdapter(R.layout.adapter_texture_bg_detail, bgDetailPaths);
        bgDetailView.setAdapter(bgDetailAdapter);

        // Choosing a category refills the detail row from bgDetailMap at the same index and clears
        // the texture selection; the canvas is left unchanged.
        bgListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                bgListAdapter.setSelectedPosition(position);
                bgListAdapter.notifyDataSetChanged();
                bgDetailPaths.clear();
                bgDetailPaths.addAll(bgDetailMap.get(position));
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
            }
        });

        // Choosing a texture unchecks the color swatches and marks the texture before loading it
        // as a tiled background.
        bgDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(position);
                bgDetailAdapter.notifyDataSetChanged();
                loadImageAsync(bgDetailPaths.get(position), true);
            }
        });

        // Resets the swatch and texture selections, then redraws the tiled default texture.
        findViewById(R.id.tv_default_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                setDefaultBackground();
            }
        });

        findViewById(R.id.tv_custom_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGroup.clearCheck();
                bgDetailAdapter.setSelectedPosition(-1);
                bgDetailAdapter.notifyDataSetChanged();
                // Option 0 opens a color picker that starts at opaque white with alpha disabled;
                // option 1 asks for a typed hex color.
                DialogHelper.showListDialog(ImageSegActivity.this, getString(R.string.dialog_title_choice_bg),
                        Arrays.asList(getString(R.string.tools_no_4), getString(R.string.tools_no_5)), new ChoiceListener() {
                            @Override
                            public void onChoice(String text, int position) {
                                switch (position) {
                                    case 0:
                                        new top.defaults.colorpicker.ColorPickerPopup.Builder(ImageSegActivity.this)
                                                .initialColor(0xFFFFFFFF)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(2131820825))
                                                .cancelTitle(getString(R.string.cancel))
                                                .showIndicator(true)
                                                .showValue(false)
                                                .build()
                                                .show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                                    @Override
                                                    public void onColorPicked(int color) {
                                                        posterCanvas.setSolidBackground(color);
                                                    }
                                                });
                                        break;
                                    case 1:
                                        InputDialog.show(ImageSegActivity.this,
                                                        getString(R.string.tools_no_5),
                                                        getString(R.string.pic_hex_color),
                                                        getString(2131820825),
                                                        getString(R.string.cancel))
                                                .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                                    @Override
                                                    public boolean onInputConfirm(BaseDialog baseDialog,
                                                                             View v, String inputStr) {
                                                        // Input must start with "#" and parse with
                                                        // Color.parseColor, e.g. "#FF8800" or "#80FF8800";
                                                        // "FF8800" or "#GG0000" shows the invalid-hex toast
                                                        // and returns true, while empty input returns false
                                                        // and changes nothing.
                                                        if (!TextUtils.isEmpty(inputStr)) {
                                                            if (inputStr.startsWith("#")) {
                                                                try {
                                                                    posterCanvas.setSolidBackground(Color.parseColor(inputStr));
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_invalid_hex_color));
                                                                    return true;
                                                                }
                                                            } else {
                                                                ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_invalid_hex_color));
                                                                return true;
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

        findViewById(R.id.tv_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks one image; onImageSelectedEvent treats any selection whose type is not
                // "sticker" as a new untiled background.
                MediaPickerActivity.start(ImageSegActivity.this, 0, "TYPE_IMAGE_REPLACE", 1);
            }
        });

        // Draws the default background once the canvas has been laid out.
        setDefaultBackground();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_seg, menu);
        return true;
    }

    /**
     * Delivered on the main thread and expects at least one media file, of which only the first is
     * used. A "sticker" selection is decoded on an IO thread and added as a sticker, and any other
     * type goes to loadImageAsync as an untiled background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent imageSelectedEvent) {
        String path = imageSelectedEvent.mediaFiles.get(0).getPath();
        if ("sticker".equals(imageSelectedEvent.type)) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = ImageUtil.getBitmap(ImageSegActivity.this, path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                posterCanvas.addStickerRandom(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage(getString(R.string.tips_request_http_error));
                    }
                }
            });
        } else {
            loadImageAsync(path, false);
        }
    }

    /**
     * Returns true for every item, including a null one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_no_storage) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.HELP_URL)));
            } else if (item.getItemId() == R.id.action_save) {
                // Choice 0 saves the source bitmap of each sticker as its own file; choice 1
                // renders the stickers and background into one bitmap, passing canvasReady, and
                // saves that.
                DialogHelper.showListDialog(this, getString(R.string.dialog_title_do_what),
                        new String[]{"保存贴纸", "保存合成图（贴纸+背景）"}, new ChoiceListener() {
                            @Override
                            public void onChoice(String text, int choice) {
                                switch (choice) {
                                    case 0:
                                        List<StickerView> stickers = posterCanvas.getSticker();
                                        List<Bitmap> stickerBitmaps = new ArrayList<>();
                                        for (int i = 0; i < stickers.size(); i++) {
                                            stickerBitmaps.add(stickers.get(i).getSrcBitmap());
                                        }
                                        saveBitmaps(stickerBitmaps);
                                        break;
                                    case 1:
                                        Bitmap newBitmap = posterCanvas.renderBitmap(PosterCanvasView.TYPE_TRANSFORM, canvasReady);
                                        saveBitmaps(Collections.singletonList(newBitmap));
                                        break;
                                }
                            }
                        });
            }
        }
        return true;
    }
}
