/*
 * Shows one picture inside a filled frame and writes the framed result to a PNG; the user sets the
 * frame's aspect ratio, the picture's padding and corner radius, and a background that is a flat
 * color, a blur or a repeating texture. initData reads the path and the last fill color, then
 * after layout sizes the frame to a screen-wide square and loads the picture into sourceImage and
 * resultImage. The control listeners update the fields fillColor, borderWidth, cornerRadius, the
 * ratio and borderMode, and change the preview views; the color, padding and radius are also
 * stored with SPUtil. export reads those fields: in MODE_NONE with vip set it hands them to
 * BorderRenderTask, and otherwise SaveTask captures fillLayout on an IO thread and SaveDone
 * reports the result on the UI thread.
 */
package com.lcw.daodaopic.activity;

import androidx.palette.graphics.Palette;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.github.mmin18.widget.RealtimeBlurView;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.dialog.HexColorDialog;
import com.lcw.daodaopic.dialog.RatioDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.ActionCallback;
import callback.JigsawCallback;

import ad.AdLoader;

import event.ImageSelectedEvent;

import java.io.File;
import java.util.Arrays;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.EventTracker;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.defaults.colorpicker.ColorPickerPopup;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.utils.ScreenUtil;

import task.BorderRenderTask;

/**
 * @desc 图片留白页面
 */
public class ImageBorderActivity extends DdpActivity {

    /**
     * Values for borderMode; export compares only against MODE_NONE when choosing how to render.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_BLUR = 1;
    private static final int MODE_COLOR = 2;

    /**
     * The path travels as the "FILE_PATH" extra, which initData reads back.
     */
    public static void launch(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ImageBorderActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        activity.startActivity(intent);
    }

    /**
     * Frame aspect ratio as reported by RatioDialog; initData resets both to 1 (square), and
     * export passes them to BorderRenderTask.
     */
    private int ratioWidth = 1;
    private int ratioHeight = 1;
    private String filePath;

    /**
     * Current background of fillLayout; every change goes through setFillColor, which also stores
     * it as "IMAGE_FILL_COLOR".
     */
    private int fillColor;
    /**
     * Value of the first seek bar, used as equal padding on all four sides of sourceImage, so it
     * is the visible border thickness in pixels.
     */
    private int borderWidth;
    /**
     * Value of the second seek bar, applied as sourceImage's corner radius.
     */
    private int cornerRadius;

    /**
     * Both dialogs are created on first use and then reused, so later taps show the same instance
     * again.
     */
    private HexColorDialog colorDialog;
    private RatioDialog ratioDialog;

    @Override
    protected int bindLayout() {
        return R.layout.activity_border;
    }

    /**
     * Restores the saved fill color, defaulting to white; setFillColor touches fillLayout, so the
     * views must already be bound when this runs.
     */
    @Override
    protected void initData() {
        filePath = getIntent().getStringExtra("FILE_PATH");
        fillColor = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_FILL_COLOR", Color.WHITE);
        setFillColor(fillColor);
        // Posted so the resize happens after the view is attached; the frame becomes a centered
        // square whose side is the screen width, e.g. 1080×1080 on a 1080-pixel-wide screen, and
        // only then is the picture loaded into it.
        fillLayout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fillLayout.getLayoutParams();
                ratioWidth = ratioHeight = 1;
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = layoutParams.height = ScreenUtil.getScreenWidth(ImageBorderActivity.this);
                fillLayout.setLayoutParams(layoutParams);
                loadImages();
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_image_border);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventTracker.trackEvent(EventTracker.IMAGE_BORDER);

        containerLayout = findViewById(R.id.container);
        fillLayout = findViewById(R.id.fill_layout);
        blurView = findViewById(R.id.blur_view);
        sourceImage = findViewById(R.id.source_image);
        resultImage = findViewById(R.id.result_image);
        textureImage = findViewById(R.id.texture_image);
        IMGColorGroup colorGroup = findViewById(R.id.color_group);

        findViewById(R.id.btn_extract_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Palette works on a bitmap snapshot of the preview and generates asynchronously,
                // so the fill color changes later, in onGenerated.
                Palette.from(BitmapUtil.loadBitmapFromView(sourceImage)).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        if (palette != null) {
                            // Clearing the check can fire the color group's listener, which sets
                            // the group's own color, so it must happen before the extracted color
                            // is applied or that color would be overwritten.
                            colorGroup.clearCheck();
                            int startColor;
                            int endColor;
                            // Pick the first pair of swatch colors that is present
                            if (palette.getDarkVibrantColor(0) != 0 && palette.getVibrantColor(0) != 0) {
                                startColor = palette.getDarkVibrantColor(0);
                                endColor = palette.getVibrantColor(0);
                            } else if (palette.getDarkMutedColor(0) != 0 && palette.getMutedColor(0) != 0) {
                                startColor = palette.getDarkMutedColor(0);
                                endColor = palette.getMutedColor(0);
                            } else {
                                // Fallback when neither pair exists: the dominant color,
                                // defaulting to the current fill, blended toward the light muted
                                // color, defaulting to that same dominant color.
                                startColor = palette.getDominantColor(fillColor);
                                endColor = palette.getLightMutedColor(startColor);
                            }
                            // Keeps 70% of the start color and takes 30% of the end color per
                            // channel; e.g. black with white gives 0*0.7 + 255*0.3 = 76.5,
                            // truncated to 76, i.e. 0xFF4C4C4C.
                            int bgColor = ColorUtils.blendARGB(startColor, endColor, 0.3f);
                            setFillColor(bgColor);
                            ToastUtil.showSuccess(MApplication.getInstance(), getString(R.string.tips_extract_suc));
                        }
                    }
                });
            }
        });
        findViewById(R.id.btn_custom_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 0 opens the color picker popup, choice 1 opens a hex-code input.
                DialogHelper.showListDialog(ImageBorderActivity.this, getString(R.string.hint_select_color), Arrays.asList(getString(R.string.hint_adjust_color), getString(R.string.hint_input_code)), new ChoiceListener() {
                    @Override
                    public void onChoice(String szItem, int nPos) {
                        if (nPos == 0) {
                            // -1 as an int is 0xFFFFFFFF, so the picker starts at opaque white,
                            // and alpha is disabled so picked colors stay opaque.
                            ColorPickerPopup.Builder pickerBuilder = new ColorPickerPopup.Builder(ImageBorderActivity.this).initialColor(-1)
                                    .enableBrightness(true)
                                    .enableAlpha(false)
                                    .okTitle(getString(R.string.btn_ok))
                                    .cancelTitle(getString(R.string.btn_cancel))
                                    .showIndicator(true)
                                    .showValue(false);
                            ColorPickerPopup colorPickerDialog = pickerBuilder.build();
                            colorPickerDialog.show(sourceImage, new ColorPickerPopup.ColorPickerObserver() {
                                @Override
                                public void onColorPicked(int color) {
                                    colorGroup.clearCheck();
                                    setFillColor(color);
                                }
                            });
                        } else if (nPos == 1) {
                            InputDialog dialog = InputDialog.show(ImageBorderActivity.this, getString(R.string.hint_input_code)
                                    , getString(R.string.hint_example_color)
                                    , getString(R.string.btn_ok), getString(R.string.btn_cancel));
                            dialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                                @Override
                                public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                                    if (!TextUtils.isEmpty(inputText)) {
                                        // Color.parseColor also accepts color names such as "red";
                                        // this prefix check turns those away.
                                        if (!inputText.startsWith("#")) {
                                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.tips_input_color_not_invalidate));
                                            return true;
                                        }
                                        try {
                                            colorGroup.clearCheck();
                                            setFillColor(Color.parseColor(inputText));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.tips_input_color_not_invalidate));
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

        // Picking a preset color in the group applies that color as the fill.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setFillColor(colorGroup.getCheckColor());
            }
        });
        findViewById(R.id.change_ratio_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once, with the frame size at that moment; the callback keeps
                // and edits this same LayoutParams object on every later ratio change.
                if (ratioDialog == null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fillLayout.getLayoutParams();
                    ratioDialog = new RatioDialog(ImageBorderActivity.this, layoutParams.width, layoutParams.height, new RatioDialog.RatioCallback() {
                        @Override
                        public void onRatioChanged(int ratioWidth, int ratioHeight, int width, int height) {
                            ImageBorderActivity.this.ratioWidth = ratioWidth;
                            ImageBorderActivity.this.ratioHeight = ratioHeight;
                            layoutParams.width = width;
                            layoutParams.height = height;
                            layoutParams.gravity = Gravity.CENTER;
                            fillLayout.setLayoutParams(layoutParams);
                            loadImages();
                        }
                    });
                    ratioDialog.show();
                } else {
                    ratioDialog.show();
                }
            }
        });
        DiscreteSeekBar borderSeekBar = findViewById(R.id.seekbar_1);
        borderSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                // Padding is applied live while dragging; the value is stored and the picture
                // reloaded only when the drag ends.
                borderWidth = value;
                sourceImage.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                SPUtil.put(ImageBorderActivity.this, "IMAGE_FILL_BORDER", seekBar.getProgress());
                loadImages();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Restores the last stored border value, defaulting to 0.
        borderSeekBar.setProgress((int) SPUtil.get(this, "IMAGE_FILL_BORDER", 0));
        DiscreteSeekBar radiusSeekBar = findViewById(R.id.seekbar_2);
        radiusSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                cornerRadius = value;
                // The radius only changes the preview view, so the release handler stores the
                // value without reloading the picture.
                sourceImage.setCornerRadius(cornerRadius);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                SPUtil.put(ImageBorderActivity.this, "IMAGE_FILL_RADIUS", seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        radiusSeekBar.setProgress((int) SPUtil.get(this, "IMAGE_FILL_RADIUS", 0));
        RadioGroup typeGroup = findViewById(R.id.type_group);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button to one of the three background modes; any other id
                // is ignored.
                switch (checkedId) {
                    case R.id.btn_none:
                        selectNoneMode();
                        break;
                    case R.id.btn_blur:
                        selectBlurMode();
                        break;
                    case R.id.btn_image:
                        selectColorMode();
                        break;
                }
            }
        });
        // RadioGroup does not report a tap on an already checked button, so these click listeners
        // let a repeated tap run the mode again; e.g. a second tap on btn_image reopens the
        // texture dialog.
        RadioButton btnNone = findViewById(R.id.btn_none);
        btnNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNoneMode();
            }
        });
        RadioButton btnImage = findViewById(R.id.btn_image);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColorMode();
            }
        });
    }

    /**
     * Hides all three overlay views, leaving only sourceImage on the flat fill color.
     */
    private void selectNoneMode() {
        borderMode = MODE_NONE;
        resultImage.setVisibility(View.INVISIBLE);
        blurView.setVisibility(View.INVISIBLE);
        textureImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the copy of the picture behind the blur view, so the frame is filled with a blurred
     * version of the picture; the texture is hidden.
     */
    private void selectBlurMode() {
        borderMode = MODE_BLUR;
        resultImage.setVisibility(View.VISIBLE);
        blurView.setVisibility(View.VISIBLE);
        textureImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The mode changes at once, but the views only switch to the texture once one is chosen in the
     * dialog.
     */
    private void selectColorMode() {
        borderMode = MODE_COLOR;
        if (colorDialog == null) {
            colorDialog = new HexColorDialog(ImageBorderActivity.this, new HexColorDialog.HexColorCallback() {
                @Override
                public void onSelected(String path) {
                    textureImage.setVisibility(View.VISIBLE);
                    blurView.setVisibility(View.GONE);
                    resultImage.setVisibility(View.GONE);
                    loadTexture(path);
                }
            });
            colorDialog.show();
        } else {
            colorDialog.show();
        }
    }

    /**
     * Closes the screen with an error when the path is empty or the file is gone; otherwise it
     * loads the same file into sourceImage, the foreground, and into resultImage, the copy behind
     * the blur.
     */
    private void loadImages() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.tips_file_not_exists));
            finish();
            return;
        }
        ImageUtil.loadPreImage(sourceImage, filePath);
        ImageUtil.loadImage(resultImage, filePath);
    }

    private void loadTexture(String path) {
        Bitmap mBitmap = BitmapFactory.decodeFile(path);
        // Repeat tiling on both axes makes a small texture fill the whole view instead of being
        // stretched.
        textureImage.setTileModeX(Shader.TileMode.REPEAT);
        textureImage.setTileModeY(Shader.TileMode.REPEAT);
        textureImage.setImageBitmap(mBitmap);
    }

    /**
     * vip selects the rendering route and, on the capture route, doubling of the output size;
     * share only matters on the capture route, where SaveDone checks it.
     */
    private void export(boolean vip, boolean share) {
        LoadingDialog2.show(this, R.string.text_handling_samples);
        // The output goes to the app image directory under a generated name with a .png extension.
        String saveFileName = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
        // Plain mode renders from the source file; every other case captures the preview view
        if (borderMode == MODE_NONE && vip) {
            // Off the main thread, BorderRenderTask builds the image from the source file and the
            // current settings rather than from a screen capture, with the container width as the
            // reference size.
            ThreadManager.getIO().execute(new BorderRenderTask(filePath, fillColor, borderWidth, cornerRadius, containerLayout.getWidth(), ratioWidth, ratioHeight, saveFileName, new JigsawCallback() {
                @Override
                public void onProgress(int resultId) {

                }

                @Override
                public void onSuccess(String resultPath) {
                    // The callbacks come from the IO thread, so dialog and toast work is moved
                    // back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();

                            String[] saveFiles = new String[]{resultPath};
                            // The media scan makes the new file appear in gallery apps.
                            MediaFileUtil.scanFiles(ImageBorderActivity.this, saveFiles, null);

                            ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.show(ImageBorderActivity.this, String.format(getString(R.string.tips_save_file_suc), resultPath), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    // The first button opens RecordActivity; the second button
                                    // does nothing more.
                                    RecordActivity.startRecord(ImageBorderActivity.this);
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

                @Override
                public void onError(String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                            ToastUtil.showError(MApplication.getInstance(), errorMsg);
                        }
                    });
                }
            }));
        } else {
            // SaveTask receives vip as its scale flag, so VIP exports are captured at twice the
            // on-screen size.
            ThreadManager.getIO().execute(new SaveTask(this, vip, saveFileName, share));
        }
    }

    /**
     * Handles a replacement picture from the picker: only events of type "TYPE_IMAGE_FILL_REPLACE"
     * are used, and only the first file in the list is taken.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        if ("TYPE_IMAGE_FILL_REPLACE".equals(event.type)) {
            filePath = event.mediaFiles.get(0).getPath();
            loadImages();
        }
    }

    /**
     * Updates the field, the frame background and the stored preference together, so the next
     * visit starts with this color.
     */
    private void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillLayout.setBackgroundColor(fillColor);
        SPUtil.put(MApplication.getInstance(), "IMAGE_FILL_COLOR", this.fillColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is treated as handled.
        if (item == null) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_close:
                finish();
                break;
            case R.id.action_save:
                // Four options; index 3, the VIP instruction, has no case below and so does
                // nothing.
                DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.btn_normal_save), getString(R.string.btn_vip_save), getString(R.string.btn_watch_ad_save), getString(R.string.btn_vip_instruction)), new ChoiceListener() {
                    @Override
                    public void onChoice(String szItem, int nPos) {
                        switch (nPos) {
                            case 0:
                                // Normal save: no scaling, no sharing.
                                export(false, false);
                                break;
                            case 1:
                                // VIP save first requires login and then VIP status; for VIP users
                                // an ad load runs first, and the VIP status is read again when its
                                // callback fires.
                                if (!UserManager.isLoggedIn()) {
                                    LoginActivity.start(ImageBorderActivity.this);
                                    return;
                                }
                                if (UserManager.isVip()) {
                                    AdLoader adLoader = new AdLoader();
                                    adLoader.load(new ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            export(UserManager.isVip(), false);
                                        }
                                    });
                                } else {
                                    OpenVipActivity.start(ImageBorderActivity.this);
                                    ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.tips_open_vip_or_watch_ad));
                                }
                                break;
                            case 2:
                                // Exports with the current VIP status and with share set, so on
                                // the capture route SaveDone opens the share sheet instead of the
                                // confirm dialog.
                                export(UserManager.isVip(), true);
                                break;
                        }
                    }
                });
                break;
        }
        return true;
    }

    private LinearLayout containerLayout;
    /**
     * Package-private so SaveTask can capture it as the exported image.
     */
    RelativeLayout fillLayout;
    private RoundedImageView sourceImage;
    private RealtimeBlurView blurView;
    private RoundedImageView resultImage;
    private RoundedImageView textureImage;
    /**
     * Starts as MODE_NONE, so export uses the plain route until another background mode is chosen.
     */
    private int borderMode = MODE_NONE;

    @Override
    public void onResume() {
        super.onResume();
    }
}
