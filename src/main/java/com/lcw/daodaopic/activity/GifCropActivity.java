/*
 * Crop screen for a GIF: once the preview's layout is known it sizes the image view to fit the
 * container with the source aspect ratio and tells the CutView how much margin surrounds it. The
 * crop button turns the CutView rectangle into source-pixel values and runs an asynchronous FFmpeg
 * crop into the cache directory. On success the cropped file replaces currentPath and the layout
 * counter is reset, so later crops work on the previous result. Save copies the latest result, or
 * the untouched source, into the image directory, and onDestroy wipes the cache directory.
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

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.concurrent.ExecutionException;

import listener.OnDialogButtonListener;

import helper.ConfirmDialog;
import helper.StoragePaths;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

/**
 * GIF裁剪页面
 */
public class GifCropActivity extends DdpActivity {

  /**
   * Starts as the intent's path and moves to each successful crop output.
   */
  private String currentPath;   // 当前显示的GIF路径
  /**
   * Only set by cropGif; saveGif falls back to currentPath when it is empty or missing.
   */
  private String outputPath;    // 裁剪后的GIF路径

  private Toolbar toolbar;
  private RelativeLayout container;
  private ImageView previewView;
  private CutView cutView;

  /**
   * Source pixel size, written on the IO thread by the layout listener and used by buildCropBean
   * to scale the selection.
   */
  private int imageWidth;
  private int imageHeight;

  /**
   * Limits re-measuring to the first two layout callbacks after start or after a crop.
   */
  private int layoutChangeCount = 0;


  @Override
  protected int bindLayout() {
    return R.layout.activity_gif_crop;
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initView() {
    toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.gif_crop_title);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // 获取filePath
    currentPath = getIntent().getStringExtra("FILE_PATH");

    // 检查filePath参数的有效性
    if (TextUtils.isEmpty(currentPath) || !new File(currentPath).exists()) {
      ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_file_not_exist));
      finish();
    }

    container = findViewById(R.id.rl_cut_container);
    previewView = findViewById(R.id.iv_view);
    cutView = findViewById(R.id.cvf_CutView);

    // Sizing waits for a layout callback because the container's width and height are 0 before
    // layout.
    previewView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Counts 0 and 1 trigger measuring; later callbacks only increment the counter.
        if (layoutChangeCount <= 1) {
          ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
              try {
                // 先获取Bitmap对象
                Bitmap bitmap = ImageUtil.getBitmap(GifCropActivity.this, currentPath);

                // The container size is read on the IO thread and captured for the UI block below.
                int containerW = container.getWidth();
                int containerH = container.getHeight();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                // 计算缩放后图片的宽度和高度
                int resultWidth, resultHeight;
                // Landscape or square images fill the width; portrait images fill the height and
                // are shrunk when too wide, e.g. a 1000x1500 container with a 300x400 image gives
                // 1125 wide, which is refitted to 1000x1333.
                if (w >= h) {
                  resultWidth = containerW;
                  resultHeight = (int) (resultWidth * 1f / w * h);
                } else {
                  resultHeight = containerH;
                  resultWidth = (int) (resultHeight * 1f / h * w);
                  if (resultWidth > containerW) {
                    resultHeight = (int) (containerW * 1f / resultWidth * containerH);
                    resultWidth = containerW;
                  }
                }
                int finalWidth = resultWidth;
                int finalHeight = resultHeight;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // 随后改变View的宽高
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                    // The view is resized to the fitted size and centred, so the image exactly
                    // covers the area the CutView may use.
                    params.width = finalWidth;
                    params.height = finalHeight;
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    previewView.setLayoutParams(params);
                    // The margins set next split the spare space, with any odd pixel going right
                    // or bottom, e.g. 1000 - 777 = 223 gives a left margin of 111 and a right
                    // margin of 112.
                    ImageUtil.loadPreImage(previewView, currentPath);

                    // 设置可揪动的区域（较外层容器的内边距）
                    cutView.setMargin(
                        (containerW - finalWidth) / 2,
                        (containerH - finalHeight) / 2,
                        containerW - finalWidth - (containerW - finalWidth) / 2,
                        containerH - finalHeight - (containerH - finalHeight) / 2
                    );
                  }
                });
              } catch (ExecutionException e) {
                // Bitmap loading failures are only logged, and the preview then keeps its current
                // size.
                e.printStackTrace();
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          });
        }
        // Counted even when no work is queued, so repeated layout passes stay cheap.
        layoutChangeCount++;
      }
    });

    // Cropping leaves the file in the cache; nothing reaches the image directory until save.
    findViewById(R.id.tv_crop).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cropGif(currentPath);
      }
    });
  }


  /**
   * 构建图片裁剪对象
   * @return 裁剪对象
   */
  private CropViewBean buildCropBean() {
    // 控制点坐标
    float[] cutViewPoints = cutView.getCutArr();
    // Crop rectangle in preview coordinates, relative to the fitted image area.
    float left = cutViewPoints[0]; // 裁剪框左边的位置
    float top = cutViewPoints[1]; // 裁剪框顶部的位置
    float right = cutViewPoints[2]; // 裁剪框右边的位置
    float bottom = cutViewPoints[3]; // 裁剪框底部的位置

    // 当前预览图片宽高
    int currPreWidth = cutView.getRectWidth();
    int currPreHeight = cutView.getRectHeight();

    // 计算裁剪的宽高等
    float scaleX1 = left / currPreWidth;
    // Each edge becomes a fraction of the preview size, so the result does not depend on screen
    // density.
    float scaleY1 = top / currPreHeight;
    float scaleX2 = right / currPreWidth;
    float scaleY2 = bottom / currPreHeight;

    // E.g. imageWidth 400, preview 200, left 50 and right 150 give cropX = 400 × 0.5 = 200 (the
    // span) and cropWidth = 400 × 0.25 = 100 (the left edge).
    int cropX = (int) (imageWidth * (scaleX2 - scaleX1)) ;
    int cropY = (int) (imageHeight * (scaleY2 - scaleY1));
    int cropWidth = (int) (imageWidth * scaleX1);
    int cropHeight = (int) (imageHeight * scaleY1);

    // A zero or negative value is set to 1, and the paired span is cut by 2 and rounded down to
    // even, e.g. 201 becomes 199 and then 198.
    if (cropWidth <= 0) {
      cropX = cropX - 2;
      cropX = (cropX / 2) * 2;
      cropWidth = 1;
    }
    if (cropHeight <= 0) {
      cropY = cropY - 2;
      cropY = (cropY / 2) * 2;
      cropHeight = 1;
    }

    // Returns null when the two values together pass the source edge, e.g. 100 + 200 = 300 fits
    // inside 400; the caller shows a warning.
    if (cropWidth + cropX > imageWidth || cropHeight + cropY > imageHeight) {
      return null;
    }
    return new CropViewBean(cropWidth, cropHeight, cropX, cropY);
  }

  /**
   * 裁剪操作
   */
  private void cropGif(String inputPath) {
    // Building the crop values comes first, so an invalid selection never opens the loading
    // dialog.
    CropViewBean cropViewBean = buildCropBean();
    if (cropViewBean == null) {
      ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.tip_crop_area_invalid));
      return;
    }

    LoadingDialog2.show(this, getString(R.string.tip_deal_loading));

    // nanoTime gives each crop its own cache file, so the earlier result stays readable as this
    // crop's input.
    outputPath = CacheDirUtil.getCacheDir() + "/" + System.nanoTime() + ".gif";
    FFmpegCommandList commandList = new FFmpegCommandList();
    commandList.add("-i");
    commandList.add(inputPath);
    commandList.add("-vf");
    // FFmpeg reads the filter as width:height:x:y from the bean's fields; the GIF format follows
    // the .gif extension.
    commandList.add("crop=" + cropViewBean.width + ":" + cropViewBean.height + ":" + cropViewBean.x + ":" + cropViewBean.y);
    commandList.add(outputPath);
    FFmpegSessionCompleteCallback fFmpegSessionCompleteCallback = new FFmpegSessionCompleteCallback() {
      @Override
      public void apply(FFmpegSession fFmpegSession) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LoadingDialog.dismissLoading();
            if (ReturnCode.isSuccess(fFmpegSession.getReturnCode())) {
              ImageUtil.loadPreImage(previewView, outputPath);
              // Later crops read from this file, and a counter of 0 lets the next layout callbacks
              // re-fit the preview to the new size.
              currentPath = outputPath;
              layoutChangeCount = 0;
            } else if (ReturnCode.isCancel(fFmpegSession.getReturnCode())) {
              // Cancel and failure reuse the compression failure text, the latter adding the stack
              // trace or a fallback.
              ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_compress_failed));
            } else {
              String errorDetail = fFmpegSession.getFailStackTrace() != null ?
                  fFmpegSession.getFailStackTrace() : "未知错误";
              ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_compress_failed) + ":" + errorDetail);
            }
          }
        });

      }
    };
    // Runs asynchronously; the loading dialog stays up until the callback.
    FFmpegKit.executeWithArgumentsAsync(
        commandList.build(), fFmpegSessionCompleteCallback
    );
  }

  /**
   * 启动方法
   */
  public static void start(Activity activity, String filePath) {
    // The "FILE_PATH" extra is what initView reads as currentPath.
    Intent intent = new Intent(activity, GifCropActivity.class);
    intent.putExtra("FILE_PATH", filePath);
    activity.startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_save, menu);
    return true;
  }

  /**
   * 保存裁剪后的GIF
   */
  private void saveGif() {
    // With no crop done, saving copies the original file unchanged.
    if (TextUtils.isEmpty(outputPath) || !new File(outputPath).exists()) {
      outputPath = currentPath;
    }

    // The copy runs on the IO pool; the scan and the dialog follow on the main thread.
    ThreadManager.getIO().execute(new Runnable() {
      @Override
      public void run() {
        // A new name in the image directory keeps the saved copy out of the cache wiped in
        // onDestroy.
        String cutBitmapPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".gif";
        FileUtil.copyFile(new File(outputPath), new File(cutBitmapPath));

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{cutBitmapPath}, null);
            ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.show(
                GifCropActivity.this,
                String.format(getString(R.string.pic_save_tip), cutBitmapPath),
                new OnDialogButtonListener() {
                  @Override
                  public boolean onClick(BaseDialog baseDialog, View v) {
                    // The confirm button opens RecordActivity; both buttons return false.
                    RecordActivity.startRecord(GifCropActivity.this);
                    return false;
                  }
                }, new OnDialogButtonListener() {
                  @Override
                  public boolean onClick(BaseDialog baseDialog, View v) {
                    return false;
                  }
                }
            );
          }
        });
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item != null) {
      if (item.getItemId() ==  android.R.id.home) {
        onBackPressed();
      } else if (item.getItemId() == R.id.menu_save) {
        saveGif();
      }
    }
    return true;
  }

  @Override
  protected void onDestroy() {
    // The cache wipe also removes crop results that were not saved, so only files copied by
    // saveGif remain.
    ThreadManager.getIO().execute(new Runnable() {
      @Override
      public void run() {
        FileUtil.deleteFile(new File(CacheDirUtil.getCacheDir()));
      }
    });
    super.onDestroy();
  }
}
