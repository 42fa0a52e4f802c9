/*
 * Builds a custom wallpaper on screen from a background image or color, a blurred top bar, a
 * rounded main picture inside a movable frame, and optional top, bottom and left decorations.
 * initView binds the views and attaches the seek-bar listeners, then restores each slider from
 * SPUtil. A value is written back to SPUtil only when a drag ends. initData needs mainPreview and
 * the seek bars bound by initView, so it must run after it. Images chosen in the media picker come
 * back as ImageSelectedEvent, matched by the type string sent with the request. Saving draws
 * wallpaperLayout into a bitmap on an IO thread, then either applies it as the system wallpaper
 * and stores a copy, or hands the work to SaveWallpaperTask.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.github.mmin18.widget.RealtimeBlurView;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.makeramen.roundedimageview.RoundedImageView;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.ActionCallback;
import callback.ColorBitmapCallback;

import ad.AdLoader;

import event.ImageSelectedEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import helper.StoragePaths;
import helper.UserManager;

import net.csdn.roundview.RoundLinearLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.ColorFormat;
import util.EventTracker;
import util.MediaFileUtil;
import util.ToastUtil;

import top.defaults.colorpicker.ColorPickerPopup;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.utils.ScreenUtil;

public class HWallPaperActivity extends DdpActivity implements View.OnClickListener {
  /**
   * Opens the editor without FILE_PATH, so initData skips all its sizing and the preview keeps the
   * white placeholder set in initView.
   */
  public static void start(Activity context) {
    context.startActivity(new Intent(context, HWallPaperActivity.class));
  }

  /**
   * The path is stored under "FILE_PATH", the same key initData reads to load the main and
   * background images.
   */
  public static void startWithFile(Activity context, String filePath) {
    Intent intent = new Intent(context, HWallPaperActivity.class);
    intent.putExtra("FILE_PATH", filePath);
    context.startActivity(intent);
  }

  /**
   * Left package-private because SaveWallpaperTask reads it directly. It is the view drawn into
   * the saved or applied bitmap.
   */
  RelativeLayout wallpaperLayout;
  private LinearLayout previewFrame;
  private RoundedImageView mainPreview;
  private ImageView topDecor, bottomDecor, leftDecor, backgroundImage;
  CheckBox topToggle, bottomToggle, leftToggle, frameToggle;
  private DiscreteSeekBar widthSeekBar, heightSeekBar, positionSeekBar, radiusSeekBar, mosaicSeekBar;
  private LinearLayout backgroundPickerButton;
  private RoundLinearLayout backgroundLayer;

  /**
   * Path of the main picture. It stays null until FILE_PATH or a TYPE_IMAGE_WALL_PAGER_MAIN event
   * sets it, and loadMainImage does nothing while it is empty.
   */
  private String imagePath;

  @Override
  protected int bindLayout() {
    return R.layout.h_wallpaper_activity;
  }

  @Override
  protected void initData() {
    // This local shadows the field, and the field is assigned only when the extra is non-empty.
    String imagePath = getIntent().getStringExtra("FILE_PATH");
    if (!TextUtils.isEmpty(imagePath)) {
      this.imagePath = imagePath;

      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decoding only the bounds fills outWidth and outHeight without allocating the bitmap's
      // pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(this.imagePath, options);
      int width = options.outWidth;
      int height = options.outHeight;
      int screenWidth = ScreenUtil.getScreenWidth(this);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainPreview.getLayoutParams();
      params.width = screenWidth;
      // Keeps the picture's aspect ratio at full screen width. For example, a 1080 px screen and a
      // 2000x1000 image give a height of 1080 / 2000 * 1000 = 540.
      params.height = (int) (screenWidth * 1.0F / width * height);
      mainPreview.setLayoutParams(params);
      // 主图片
      loadMainImage();

      // 底图
      ImageUtil.loadImage(backgroundImage, this.imagePath);

      // 重置大小
      radiusSeekBar.setProgress(80);
      heightSeekBar.setProgress(150);
      widthSeekBar.setProgress(100);
    }
  }

  /**
   * Called again after each width or height drag ends, so the picture is reloaded at the preview's
   * new size. The current drawable is passed along with the path.
   */
  private void loadMainImage() {
    if (!TextUtils.isEmpty(imagePath)) {
      ImageUtil.loadPreImage(mainPreview, imagePath, mainPreview.getDrawable());
    }
  }

  @Override
  protected void initView() {
    EventTracker.trackEvent(EventTracker.EVENT_H_WALL_PAPER);
    // The blur view serves as the title bar under a transparent status bar, and the mosaic slider
    // later sets its blur radius.
    RealtimeBlurView blurView = findViewById(R.id.h_wallpaper_top);
    mImmersionBar.reset()
      .titleBar(blurView)
      .transparentStatusBar()
      .transparentNavigationBar()
      .init();
    wallpaperLayout = findViewById(R.id.layer_1);
    // status bar
    topDecor = findViewById(R.id.h_wallpaper_top_deco);
    RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topDecor.getLayoutParams();
    // Pushes the top decoration below the status bar, which the transparent bar setup leaves drawn
    // over the content.
    topParams.topMargin = ScreenUtil.getStatusHeight(this);
    topDecor.setLayoutParams(topParams);
    // bottom decoration
    bottomDecor = findViewById(R.id.h_wallpaper_bottom_deco);
    // preview frame
    mainPreview = findViewById(R.id.h_wallpaper_main_preview);
    // A white drawable makes the empty frame visible and tappable before any image has been
    // picked.
    mainPreview.setImageDrawable(new ColorDrawable(Color.WHITE));
    mainPreview.setOnClickListener(this);
    // left decoration
    leftDecor = findViewById(R.id.h_wallpaper_left_deco);
    // background image
    backgroundImage = findViewById(R.id.h_wallpaper_background);
    backgroundImage.setOnClickListener(this);
    // seekbar setting
    widthSeekBar = findViewById(R.id.h_wallpaper_picture_width_seekbar);
    heightSeekBar = findViewById(R.id.h_wallpaper_picture_height_seekbar);
    positionSeekBar = findViewById(R.id.h_wallpaper_picture_position_seekbar);
    radiusSeekBar = findViewById(R.id.h_wallpaper_picture_radius_seekbar);
    mosaicSeekBar = findViewById(R.id.h_wallpaper_background_mosaic_seekbar);
    // background setting
    backgroundPickerButton = findViewById(R.id.h_wallpaper_background_picker_button);
    backgroundPickerButton.setOnClickListener(this);
    backgroundLayer = findViewById(R.id.layer_2);
    // save
    findViewById(R.id.h_wallpaper_save_button).setOnClickListener(this);
    // reset
    findViewById(R.id.h_wallpaper_background_reset_button).setOnClickListener(this);
    // tab cut
    LinearLayout imageTabLayout = findViewById(R.id.h_wallpaper_background_image_tab);
    LinearLayout colorTabLayout = findViewById(R.id.h_wallpaper_background_color_tab);
    LinearLayout gradientTabLayout = findViewById(R.id.h_wallpaper_background_gradient_tab);
    RadioGroup tabRadioGroup = findViewById(R.id.h_wallpaper_tab_title);
    // Exactly one of the three background panels is visible after each tab change. An unknown id
    // leaves the panels as they are.
    tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.h_wallpaper_background_image_title:
            imageTabLayout.setVisibility(View.VISIBLE);
            colorTabLayout.setVisibility(View.GONE);
            gradientTabLayout.setVisibility(View.GONE);
            break;
          case R.id.h_wallpaper_background_color_title:
            imageTabLayout.setVisibility(View.GONE);
            colorTabLayout.setVisibility(View.VISIBLE);
            gradientTabLayout.setVisibility(View.GONE);
            break;
          case R.id.h_wallpaper_background_gradient_title:
            imageTabLayout.setVisibility(View.GONE);
            colorTabLayout.setVisibility(View.GONE);
            gradientTabLayout.setVisibility(View.VISIBLE);
            break;
        }
      }
    });
    // decoration
    findViewById(R.id.h_wallpaper_top_deco_toggle).setOnClickListener(this);
    findViewById(R.id.h_wallpaper_bottom_deco_toggle).setOnClickListener(this);
    findViewById(R.id.h_wallpaper_left_deco_toggle).setOnClickListener(this);
    topToggle = findViewById(R.id.h_wallpaper_top_toggle);
    bottomToggle = findViewById(R.id.h_wallpaper_bottom_toggle);
    leftToggle = findViewById(R.id.h_wallpaper_left_toggle);
    // preview frame
    findViewById(R.id.h_wallpaper_picture_toggle).setOnClickListener(this);
    frameToggle = findViewById(R.id.h_wallpaper_picture_frame_toggle);
    previewFrame = findViewById(R.id.h_wallpaper_picture_frame);
    // Frame width is a percentage of screen width, and the preview follows it. At 90 on a 1080 px
    // screen, both become (int)(1080 / 100 * 90) = 972.
    widthSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        float phoneWidth = ScreenUtil.getScreenWidth(HWallPaperActivity.this);
        // 外空间
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
        frameParams.width = (int) (phoneWidth * 1.0F / 100.0F * value);
        previewFrame.setLayoutParams(frameParams);
        // 图片实际控件
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainPreview.getLayoutParams();
        params.width = frameParams.width;
        mainPreview.setLayoutParams(params);
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        SPUtil.put(HWallPaperActivity.this, "H_WALL_PAGER_WIDTH", seekBar.getProgress());
        // The image is reloaded only on release rather than on every step of the drag.
        loadMainImage();
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
      }
    });
    // 初始化
    widthSeekBar.setProgress((Integer) SPUtil.get(this, "H_WALL_PAGER_WIDTH", 90));

    heightSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // 图片实际控件
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainPreview.getLayoutParams();
        int phoneWidth = ScreenUtil.getScreenWidth(HWallPaperActivity.this);
        // Height is also scaled by screen width, not height. A value of 50 on a 1080 px screen
        // gives 540 px.
        params.height = (int) (phoneWidth * 1.0F / 100.0F * value);
        mainPreview.setLayoutParams(params);
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        SPUtil.put(HWallPaperActivity.this, "H_WALL_PAGER_HEIGHT", seekBar.getProgress());
        loadMainImage();
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

      }
    });
    // 初始化
    heightSeekBar.setProgress((Integer) SPUtil.get(this, "H_WALL_PAGER_HEIGHT", 50));

    positionSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // 外空间
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewFrame.getLayoutParams();
        int phoneHeight = ScreenUtil.getScreenHeight(HWallPaperActivity.this);
        // The frame's top margin is a percentage of screen height. For example, 10 on a 2340 px
        // screen gives 234 px.
        params.topMargin = (int) (phoneHeight * 1.0F / 100.0F * value);
        previewFrame.setLayoutParams(params);
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Moving the frame does not change its size, so the picture is not reloaded here.
        SPUtil.put(HWallPaperActivity.this, "H_WALL_PAGER_POSITION", seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

      }
    });
    // 初始化
    positionSeekBar.setProgress((Integer) SPUtil.get(this, "H_WALL_PAGER_POSITION", 10));

    radiusSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // 图片圆角
        mainPreview.setCornerRadius(value);
        // 上下装饰
        LinearLayout.LayoutParams deParams = (LinearLayout.LayoutParams) leftDecor.getLayoutParams();
        // The decorations are inset by half the corner radius on each side, so a radius of 30
        // gives 15 px margins.
        deParams.leftMargin = value / 2;
        deParams.rightMargin = value / 2;
        leftDecor.setLayoutParams(deParams);
        // bottomDecor is given the same params object, so the two decorations share one set of
        // margins.
        bottomDecor.setLayoutParams(deParams);
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        SPUtil.put(HWallPaperActivity.this, "H_WALL_PAGER_RADIUS", seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
      }
    });
    // 初始化
    radiusSeekBar.setProgress((Integer) SPUtil.get(this, "H_WALL_PAGER_RADIUS", 30));

    mosaicSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
      @Override
      public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // The mosaic slider only changes the blur radius of the top blur view.
        blurView.setBlurRadius(value);
      }

      @Override
      public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        SPUtil.put(HWallPaperActivity.this, "H_WALL_PAGER_MOSAIC", seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
      }
    });
    // 初始化
    mosaicSeekBar.setProgress((Integer) SPUtil.get(this, "H_WALL_PAGER_MOSAIC", 20));

    // 使用当前壁纸作为底图
    findViewById(R.id.h_wallpaper_background_current_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        WallpaperManager manager = WallpaperManager.getInstance(HWallPaperActivity.this);
        // The cast requires the system wallpaper drawable to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) (manager.getDrawable())).getBitmap();
        backgroundImage.setImageBitmap(bitmap);
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Leaving discards the unsaved composition, so the activity finishes only after the user
    // confirms.
    AlertDialogBuilder.show(this, getString(R.string.exit),
      getString(R.string.h_wp_exit_warn), getString(R.string.confirm), getString(R.string.cancel))
      .setOnOkButtonClickListener(new OnDialogButtonListener() {
        @Override
        public boolean onClick(BaseDialog baseDialog, View v) {
          HWallPaperActivity.this.finish();
          return false;
        }
      });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.h_wallpaper_main_preview:
        // The type string tags the request, and onImageSelectedEvent routes the result by it. The
        // preview's current pixel size is passed along to the picker.
        MediaPickerActivity.startWithSize(HWallPaperActivity.this, "TYPE_IMAGE_WALL_PAGER_MAIN",
          mainPreview.getWidth(), mainPreview.getHeight());
        break;
      case R.id.h_wallpaper_background:
        // 选择图片
        MediaPickerActivity.startWithSize(HWallPaperActivity.this, "TYPE_IMAGE_WALL_PAGER_BG",
          backgroundImage.getWidth(), backgroundImage.getHeight());
        break;
      case R.id.h_wallpaper_background_picker_button:
        // 背景类型选择
        showBackgroundPicker();
        break;
      case R.id.h_wallpaper_save_button:
        Context context = this;
        // The order of this list sets the positions handled in onChoice: 0 apply, 1 save, 2 save
        // and publish, 3 cancel. Reordering it means changing the switch too.
        List<CharSequence> ds = Arrays.asList(
          context.getString(R.string.apply_to_wallpaper),
          context.getString(R.string.save),
          context.getString(R.string.save_publish),
          context.getString(R.string.save_cancel));
        // 保存选择
        DialogHelper.showListDialog(this, ds, new ChoiceListener() {
          @Override
          public void onChoice(String text, int position) {
            switch (position) {
              case 0:
                applyWallpaper();
                break;
              case 1:
                saveWallpaper(false);
                break;
              case 2:
                saveWallpaper(true);
                break;
              case 3:
                // Cancel just closes the list and does nothing else.
                break;
            }
          }
        });
        break;
      case R.id.h_wallpaper_top_deco_toggle: {
        // The decoration's visibility, not the checkbox, decides the new state. The checkbox is
        // then set to match, which keeps the two in step.
        if (topDecor.getVisibility() == View.VISIBLE) {
          topDecor.setVisibility(View.GONE);
          topToggle.setChecked(false);
        } else {
          topDecor.setVisibility(View.VISIBLE);
          topToggle.setChecked(true);
        }
        break;
      }
      case R.id.h_wallpaper_bottom_deco_toggle: {
        if (bottomDecor.getVisibility() == View.VISIBLE) {
          bottomDecor.setVisibility(View.GONE);
          bottomToggle.setChecked(false);
        } else {
          bottomDecor.setVisibility(View.VISIBLE);
          bottomToggle.setChecked(true);
        }
        break;
      }
      case R.id.h_wallpaper_left_deco_toggle: {
        if (leftDecor.getVisibility() == View.VISIBLE) {
          leftDecor.setVisibility(View.GONE);
          leftToggle.setChecked(false);
        } else {
          leftDecor.setVisibility(View.VISIBLE);
          leftToggle.setChecked(true);
        }
        break;
      }
      case R.id.h_wallpaper_picture_toggle: {
        // Hiding the frame hides the main picture as well, since mainPreview sits inside it.
        if (previewFrame.getVisibility() == View.VISIBLE) {
          previewFrame.setVisibility(View.GONE);
          frameToggle.setChecked(false);
        } else {
          previewFrame.setVisibility(View.VISIBLE);
          frameToggle.setChecked(true);
        }
        break;
      }
    }
  }

  private void showBackgroundPicker() {
    // Positions 0, 1 and 2 map to the three entries in this list, in order.
    DialogHelper.showListDialog(this, getString(R.string.background_type_title),
      Arrays.asList(getString(R.string.from_img), getString(R.string.from_color), getString(R.string.from_hex)),
      new ChoiceListener() {
        @Override
        public void onChoice(String text, int position) {
          switch (position) {
            case 0:
              // The gradient option requires a logged-in user first and then VIP status. Without
              // login, the login screen opens and nothing else happens.
              if (!UserManager.isLoggedIn()) {
                LoginActivity.start(HWallPaperActivity.this);
                return;
              }

              if (UserManager.isVip()) {
                // After the ad loader's callback, colors are taken from the main preview and
                // background. They form a two-stop gradient running from bottom-left to top-right,
                // and the returned blurred bitmap becomes the background image.
                new AdLoader().load(new ActionCallback() {
                  @Override
                  public void onAction() {
                    ColorFormat.extractColors(mainPreview, backgroundImage, new ColorBitmapCallback() {
                      @Override
                      public void onResult(int startColor, int centerColor, Bitmap blurBitmap) {
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                          new int[]{startColor, centerColor});
                        backgroundLayer.setBackground(gd);
                        backgroundImage.setImageBitmap(blurBitmap);
                        ToastUtil.showSuccess(MApplication.getInstance(), getString(R.string.vip_success));
                      }
                    });
                  }
                });
              } else {
                ToastUtil.showWarning(MApplication.getInstance(), "" + getString(R.string.vip_access));
                OpenVipActivity.start(HWallPaperActivity.this);
              }
              break;
            case 1:
              ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(HWallPaperActivity.this)
                .initialColor(Color.WHITE)
                .enableBrightness(true)
                .enableAlpha(false)
                .okTitle(HWallPaperActivity.this.getString(R.string.confirm))
                .cancelTitle(HWallPaperActivity.this.getString(R.string.cancel))
                .showIndicator(true)
                .showValue(false);
              builder.build().show(backgroundPickerButton, new ColorPickerPopup.ColorPickerObserver() {
                  @Override
                  public void onColorPicked(int color) {
                    backgroundLayer.setBackgroundColor(color);
                    // The color is set on the layer and as the background image, so the image view
                    // shows the color instead of covering it with a previous picture.
                    backgroundImage.setImageDrawable(new ColorDrawable(color));
                  }
                });
              break;
            case 2:
              InputDialog.show(HWallPaperActivity.this, getString(R.string.from_hex),
                getString(R.string.hex_color_tips), getString(R.string.confirm), getString(R.string.cancel))
                .setOnOkButtonClickListener(new OnInputConfirmListener() {
                  @Override
                  public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) {
                    // Empty input changes nothing and falls through to return false.
                    if (!TextUtils.isEmpty(inputStr)) {
                      // A leading '#' is required, so named colors that Color.parseColor would
                      // accept, such as "red", are rejected here. Input like "#FF0000" passes and
                      // is parsed as red.
                      if (!inputStr.startsWith("#")) {
                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.error_hex_color));
                        return true;
                      }

                      try {
                        // Color.parseColor throws IllegalArgumentException for anything other than
                        // #RRGGBB or #AARRGGBB, for example "#12G". The catch then shows the same
                        // error toast.
                        int color = Color.parseColor(inputStr);
                        backgroundLayer.setBackgroundColor(color);
                        backgroundImage.setImageDrawable(new ColorDrawable(color));
                      } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.error_hex_color));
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

  /**
   * 保存背景图
   */
  private void saveWallpaper(boolean share) {
    // The loading dialog is shown here on the UI thread. SaveWallpaperTask dismisses it on both
    // its success and its failure path.
    LoadingDialog2.show(this, R.string.waiting);
    ThreadManager.getIO().execute(new SaveWallpaperTask(this, share));
  }

  /**
   * 设置为壁纸并保存
   */
  private void applyWallpaper() {
    LoadingDialog2.show(this, R.string.waiting);
    ThreadManager.getIO().execute(new Runnable() {
      @Override
      public void run() {
        WallpaperManager manager = WallpaperManager.getInstance(HWallPaperActivity.this);
        try {
          Bitmap bitmap = BitmapUtil.loadBitmapFromView(wallpaperLayout);
          // Applies the wallpaper before the copy is saved; an IOException here skips the save,
          // and the loading dialog is dismissed with an error message.
          manager.setBitmap(bitmap);
          // The file name is the current time in milliseconds, so the applied copy gets a new .png
          // file each time.
          String path = StoragePaths.getImageDir() + "/"
            + System.currentTimeMillis() + ".png";
          BitmapUtil.saveBitmapFile(bitmap, path, Bitmap.CompressFormat.PNG, 100);
          // Scanning the file makes the saved PNG appear in the media store.
          MediaFileUtil.scanFiles(HWallPaperActivity.this,
            new String[]{path}, null);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LoadingDialog.dismissLoading();
              ToastUtil.showSuccess(MApplication.getInstance(), getString(R.string.share_confirm));
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              LoadingDialog.dismissLoading();
              ToastUtil.showError(MApplication.getInstance(), e.toString());
            }
          });
        }
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onImageSelectedEvent(ImageSelectedEvent event) {
    // Only the first selected file is used, so the event must carry at least one file. The two
    // type checks are independent.
    if ("TYPE_IMAGE_WALL_PAGER_MAIN".equals(event.type)) {
      // 图片
      imagePath = event.mediaFiles.get(0).getPath();
      loadMainImage();
    }
    if ("TYPE_IMAGE_WALL_PAGER_BG".equals(event.type)) {
      // A new background picture replaces any color drawable set earlier. backgroundLayer keeps
      // its last color or gradient.
      ImageUtil.loadImage(backgroundImage, event.mediaFiles.get(0).getPath());
    }
  }
}
