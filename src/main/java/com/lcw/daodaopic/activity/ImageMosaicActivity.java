/*
 * Screen that applies grid, blur or custom-image mosaic to the first image of a list passed as
 * JSON. initData compresses that image with Luban on an IO thread and hands the resulting path to
 * mosaicView on the UI thread. initView wires up the toolbar, a path/grid mode switch, two seek
 * bars for stroke and cell width, and five tool buttons. applyEffect tints those buttons by index
 * and sets the matching effect. currentEffect is shared by the buttons, the seek bars and the
 * image picker callback, so every width change re-applies the current choice. The save menu either
 * writes a compressed JPEG locally on an IO thread, or for logged-in VIP users asks the server for
 * an output path and captures the view into it. onDestroy clears the cache directory.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.dialog.HexColorDialog;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.view.mosaic.MosaicView;

import listener.ChoiceListener;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UserManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import util.CacheDirUtil;
import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;
import util.ViewShotUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.zibin.luban.Luban;

public class ImageMosaicActivity extends DdpActivity {

    /**
     * Index-aligned with labelViews. The order of the add calls in initView fixes 0 undo, 1 paint,
     * 2 grid, 3 blur and 4 custom, and applyEffect relies on that order.
     */
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> labelViews = new ArrayList<>();
    /**
     * Starts at 3, so the first applyEffect in initView highlights blur and sets the BLUR effect.
     * The click handlers and picker callback only ever assign 2, 3 or 4.
     */
    private int currentEffect = 3;

    /**
     * Created on the first custom click and reused after that. Each later click just shows it
     * again.
     */
    private HexColorDialog imagePickerDialog;
    /**
     * Stays null until the picker reports a path. Until then, effect 4 uses a bundled mipmap.
     */
    private String customImagePath;
    /**
     * First the original path of the first list item. The IO thread then replaces it with Luban's
     * output path.
     */
    private String sourcePath;
    private MosaicView mosaicView;
    private LinearLayout undoLayout, paintLayout, gridLayout, blurLayout, customLayout;
    private ImageView iconUndo, iconPaint, iconGrid, iconBlur, iconCustom;
    private TextView undoLabel, paintLabel, gridLabel, blurLabel, customLabel;

    /**
     * Serialises the whole list, but initData uses only its first element.
     */
    public static void launch(Activity from, List<MediaFile> mediaFileList) {
        Intent intent = new Intent(from, ImageMosaicActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFileList));
        from.startActivity(intent);
    }

    /**
     * true goes to the server path. false writes a locally generated "<name>.jpg" under
     * StoragePaths.getImageDir() on an IO thread and reports the result on the UI thread.
     */
    private void saveMosaic(boolean hdImage) {
        if (hdImage) {
            requestHdMosaic();
        } else {
            LoadingDialog2.show(this, R.string.saving);
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    // The name is generated inside the worker, so each save gets its own file
                    // under the image directory.
                    String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
                    // mosaicView.save runs off the UI thread. Its boolean result picks the success
                    // notice or the error toast once back on the UI thread.
                    boolean result = mosaicView.save(filePath);
                    ImageMosaicActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                            if (result) {
                                MessageUtil.notifyImageSaved(ImageMosaicActivity.this, filePath, false);
                            } else {
                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.image_save_failure));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts method "mosaic" and a JSON array holding one locally generated path to the exif API.
     * The reply is run through ResponseDecoder and parsed as a StringEntity. Its data is then
     * parsed as a list of paths, and the view is captured into the first one.
     */
    private void requestHdMosaic() {
        LoadingDialog2.show(this, this.getString(R.string.saving));
        String filePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
        Map<String, String> maps = new HashMap<>();
        maps.put("method", "mosaic");
        maps.put("data", GsonUtil.beanToGson(Arrays.asList(filePath)));

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doPost(UrlBuilder.build(ApiUrls.exifApiPath), maps, new StringCallBack() {
            @Override
            public void onFailed(String errorType) {
                LoadingDialog.dismissLoading();
                ToastUtil.showError(MApplication.getInstance(), errorType);
            }

            @Override
            public void onSuccess(String response) {
                String text = ResponseDecoder.decode(response);
                StringEntity stringEntity = GsonUtil.gsonToBean(text, StringEntity.class);
                // A reply that fails to parse, or any code other than 200, only dismisses the
                // loading dialog without a message.
                if (stringEntity == null || stringEntity.getCode() != 200) {
                    LoadingDialog.dismissLoading();
                    return;
                }
                List<String> pathList = GsonUtil.gsonToList(stringEntity.getData(), String.class);
                if (pathList != null && !pathList.isEmpty()) {
                    if (mosaicView != null) {
                        // The view is captured against a white background and saved as a quality
                        // 100 JPEG to the first path the server returned.
                        boolean saved = BitmapUtil.saveBitmapFile(ViewShotUtil.capture(
                                mosaicView, Color.WHITE), pathList.get(0), Bitmap.CompressFormat.JPEG, 100);
                        if (saved) {
                            MessageUtil.notifyImageSaved(ImageMosaicActivity.this, filePath, false);
                        } else {
                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.image_save_failure));
                        }
                    }
                } else {
                    // A missing or empty path list shows a fixed warning toast instead of saving.
                    ToastUtil.showWarning(MApplication.getInstance(), "高清图片保存失败，请联系开发者 ");
                }

                // Reached after both list branches, including the case where mosaicView is null
                // and nothing was captured.
                LoadingDialog.dismissLoading();
            }
        });
    }


    /**
     * First tints every icon and label: the one at index gets the accent colour and all the others
     * get black or the label colour. Then it runs the action for that index. For example,
     * applyEffect(2) highlights grid and sets Effect.GRID. An index outside 0 to 4 leaves
     * everything unhighlighted and runs no action.
     */
    private void applyEffect(int index) {

        for (int i = 0; i < iconViews.size(); i++) {
            // The tint goes onto the drawable the ImageView already holds, which is then set back
            // on the same view.
            Drawable drawable = iconViews.get(i).getDrawable();
            if (i != index) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, top.tordedor.foundation.R.color.black));
            } else {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, com.king.app.dialog.R.color.colorAccent));
            }
            iconViews.get(i).setImageDrawable(drawable);
        }

        for (int i = 0; i < labelViews.size(); i++) {
            if (i != index) {
                labelViews.get(i).setTextColor(getResources().getColor(R.color.lbl_icon_color));
            } else {
                labelViews.get(i).setTextColor(getResources().getColor(com.king.app.dialog.R.color.colorAccent));
            }
        }

        if (index == 0) {
            mosaicView.undo();
        } else if (index == 1) {
            mosaicView.clear();
            mosaicView.setErase(false);
        } else if (index == 2) {
            mosaicView.setEffect(MosaicView.Effect.GRID);
        } else if (index == 3) {
            mosaicView.setEffect(MosaicView.Effect.BLUR);
        } else if (index == 4) {
            Bitmap bitmap;
            // With no picked image, effect 4 falls back to the bundled test mipmap so the custom
            // effect still has a texture.
            if (TextUtils.isEmpty(customImagePath)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.test);
            } else {
                // decodeFile returns null for a file it cannot decode, and that null is passed
                // straight to the view.
                bitmap = BitmapFactory.decodeFile(customImagePath);
            }
            mosaicView.setCustomMosaicImage(bitmap);
            mosaicView.setEffect(MosaicView.Effect.CUSTOM_IMAGE);
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_mosaic;
    }

    @Override
    protected void initData() {
        // With no IMAGE_LIST extra the view never gets a source. A list that is empty or fails to
        // parse closes the screen instead.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            List<MediaFile> mediaFileList = GsonUtil.gsonToList(getIntent().
                    getStringExtra("IMAGE_LIST"), MediaFile.class);
            if (mediaFileList == null || mediaFileList.isEmpty()) {
                finish();
                return;
            }
            sourcePath = mediaFileList.get(0).getPath();

            LoadingDialog2.show(this, R.string.saving);
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Luban's get call compresses synchronously and returns the output file,
                        // which is why it runs on the IO executor. The updated sourcePath is then
                        // read on the UI thread.
                        sourcePath = Luban.with(ImageMosaicActivity.this).get(sourcePath).getAbsolutePath();
                        ImageMosaicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                mosaicView.setSrcPath(sourcePath);
                            }
                        });
                    } catch (IOException e) {
                        // An IOException from compression keeps the uncompressed source and
                        // dismisses the loading dialog.
                        ImageMosaicActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                mosaicView.setSrcPath(sourcePath);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.image_mosaic));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mosaicView = (MosaicView) findViewById(R.id.mosaicView);
        mosaicView.setMode(MosaicView.Mode.GRID);

        RadioGroup rgMode = (RadioGroup) findViewById(R.id.rg_mode);
        // Radio IDs other than the two mode buttons are ignored.
        rgMode.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_path:
                    mosaicView.setMode(MosaicView.Mode.PATH);
                    break;
                case R.id.rb_grid:
                    mosaicView.setMode(MosaicView.Mode.GRID);
                    break;
                default:
                    break;
            }
        });

        DiscreteSeekBar seekBarPainSize = (DiscreteSeekBar) findViewById(R.id.seek_bar_pain_size);
        seekBarPainSize.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Sets the stroke width, then re-applies currentEffect so the choice survives the
                // change. With effect 4, this re-decodes the custom bitmap on every progress step.
                mosaicView.setPathWidth(i);
                applyEffect(currentEffect);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                applyEffect(currentEffect);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });

        DiscreteSeekBar seekBarMosaicSize = (DiscreteSeekBar) findViewById(R.id.seek_bar_grid_size);
        seekBarMosaicSize.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Same flow as the stroke seek bar, but it changes the mosaic cell width.
                mosaicView.setGridWidth(i);
                applyEffect(currentEffect);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                applyEffect(currentEffect);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });


        undoLayout = (LinearLayout) findViewById(R.id.layout_undo);
        paintLayout = (LinearLayout) findViewById(R.id.layout_paint);
        gridLayout = (LinearLayout) findViewById(R.id.layout_grid);
        blurLayout = (LinearLayout) findViewById(R.id.layout_blur);
        customLayout = (LinearLayout) findViewById(R.id.layout_custom);

        iconUndo = (ImageView) findViewById(R.id.icon_undo);
        iconPaint = (ImageView) findViewById(R.id.icon_paint);
        iconGrid = (ImageView) findViewById(R.id.icon_grid);
        iconBlur = (ImageView) findViewById(R.id.icon_blur);
        iconCustom = (ImageView) findViewById(R.id.icon_custom);

        iconViews.add(iconUndo);
        iconViews.add(iconPaint);
        iconViews.add(iconGrid);
        iconViews.add(iconBlur);
        iconViews.add(iconCustom);

        undoLabel = (TextView) findViewById(R.id.mosaic_undo);
        paintLabel = (TextView) findViewById(R.id.mosaic_paint);
        gridLabel = (TextView) findViewById(R.id.mosaic_grid);
        blurLabel = (TextView) findViewById(R.id.mosaic_blur);
        customLabel = (TextView) findViewById(R.id.mosaic_custom);

        labelViews.add(undoLabel);
        labelViews.add(paintLabel);
        labelViews.add(gridLabel);
        labelViews.add(blurLabel);
        labelViews.add(customLabel);

        // Undo and paint act on the view directly. They change neither currentEffect nor the
        // highlighted button.
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mosaicView.undo();
            }
        });

        paintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mosaicView.clear();
                mosaicView.setErase(false);
            }
        });

        gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEffect = 2;
                applyEffect(currentEffect);
            }
        });

        blurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEffect = 3;
                applyEffect(currentEffect);
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imagePickerDialog == null) {
                    // currentEffect moves to 4 only inside this callback, so closing the picker
                    // without choosing keeps the previous effect.
                    imagePickerDialog = new HexColorDialog(ImageMosaicActivity.this, new HexColorDialog.HexColorCallback() {
                        @Override
                        public void onSelected(String imagePath) {
                            customImagePath = imagePath;
                            currentEffect = 4;
                            applyEffect(currentEffect);
                        }
                    });
                    imagePickerDialog.show();
                } else {
                    imagePickerDialog.show();
                }

            }
        });
        // Highlights the initial effect before seeding the stroke width at 22 and the grid width
        // at 5 through the seek bars.
        applyEffect(currentEffect);
        seekBarPainSize.setProgress(22);
        seekBarMosaicSize.setProgress(5);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared before super.onDestroy runs.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as handled without doing anything. Home is routed through
        // onBackPressed.
        if (item == null) {
            return true;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_save) {
            // The order of this list fixes the positions handled below: 0 compressed, 1 original,
            // 2 VIP original.
            List<CharSequence> items = Arrays.asList(
                    getString(R.string.compressed_image),
                    getString(R.string.original_image),
                    getString(R.string.vip_original_image));
            DialogHelper.showListDialog(this, items, new ChoiceListener() {
                @Override
                public void onChoice(String charSequence, int position) {
                    // 0 saves the compressed image locally. 1 and 2 need a login and then VIP status
                    // before the server save.
                    switch (position) {
                        case 0:
                            saveMosaic(false);
                            break;
                        case 1:
                        case 2:
                            // A user who is not logged in goes to the login screen and nothing is
                            // saved. A logged-in user without VIP is sent to the VIP screen with a
                            // warning toast.
                            if (!UserManager.isLoggedIn()) {
                                LoginActivity.start(ImageMosaicActivity.this);
                                return;
                            }
                            if (UserManager.isVip()) {
                                saveMosaic(true);
                            } else {
                                OpenVipActivity.start(ImageMosaicActivity.this);
                                ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.save_hd_image));
                            }
                            break;
                    }
                }
            });
        }
        return true;
    }
}
