/*
 * Shows a GIF named by the launching intent, reads its pixel size, and lets the user set a scale
 * percentage and a frame-drop level on two sliders. Choosing save reads both sliders on the IO
 * thread, picks a colour count and base frame rate from the file size, and runs an asynchronous
 * FFmpeg palette-based re-encode into the image directory. If that output is not smaller than the
 * source, compressAggressively runs a harsher second pass and decides which file to keep. The
 * slider listener in initView writes targetWidth, which both passes read, so initView must attach
 * it before initData sets the starting progress.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.Arrays;

import helper.StoragePaths;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ffmepg.FFmpegCommandList;

public class GifCompressActivity extends DdpActivity {

  /**
   * Source path from the "FILE_PATH" extra; initData finishes the activity when it is empty or the
   * file is missing.
   */
  private String filePath;

  private GifImageView gifView;

  /**
   * Percentage of the original size, 0 to 100; its listener keeps targetWidth and targetHeight in
   * step with it.
   */
  SeekBar scaleSeekBar;

  /**
   * Frame-drop level; 0 keeps the base frame rate and each step above 0 lowers it by 2 fps.
   */
  SeekBar frameSeekBar;

  /**
   * Pixel size of the source read in initData; these stay 0 until that decode has run.
   */
  private int originalWidth,originalHeight;
  /**
   * Output width passed to FFmpeg; the height is left to the filter, so targetHeight only feeds
   * the label.
   */
  int targetWidth;
  private int targetHeight;


  private void compressGif(String inputPath) {
    LoadingDialog2.show(this, getString(R.string.tip_decode));

    // Encoding runs on the IO pool; the loading dialog is shown first, on the calling thread.
    ThreadManager.getIO().execute(new Runnable() {
      @Override
      public void run() {
        File originalFile = new File(inputPath);
        // Size in bytes; it picks the quality tier below and is the baseline for judging both
        // passes.
        long originalSize = originalFile.length();

        // 1. 获取滑块参数
        int compressValue = scaleSeekBar.getProgress();
        int frameLevel = frameSeekBar.getProgress();    // 0=无抽帧

        // 2. 根据文件大小计算关键参数
        int colorQuality;    // 颜色数量（最大256）
        int baseFrameRate;   // 基础帧率

        // Larger sources get fewer colours and fps, e.g. 12 MB gives 64 colours at 12 fps, 7 MB
        // gives 128 at 15, and 3 MB gives 256 at 20.
        if (originalSize > 10 * 1024 * 1024) { // 大于10MB
          colorQuality = 64; // 适度降低颜色数
          baseFrameRate = 12;   // 适度降低帧率
        } else if (originalSize > 5 * 1024 * 1024) { // 大于5MB
          colorQuality = 128;
          baseFrameRate = 15;
        } else { // 小文件
          colorQuality = 256;   // 最大颜色数
          baseFrameRate = 20;   // 保持较高帧率
        }

        // 动画GIF的帧率调整
        int adjustedFps = baseFrameRate;
        if (frameLevel > 0) {
          // Each level costs 2 fps and the floor is 5, e.g. base 12 at level 3 gives max(5, 6) =
          // 6, and base 20 at level 9 gives max(5, 2) = 5.
          adjustedFps = Math.max(5, baseFrameRate - (frameLevel * 2));
        }

        // 3. 构建FFmpeg命令
        String outputPath = StoragePaths.getImageDir() +"/"+ FileUtil.generateFileName() + ".gif";

        FFmpegCommandList commandList = new FFmpegCommandList();
        commandList.add("-i");
        commandList.add(inputPath);
        // One split branch builds a palette weighted toward pixels that change between frames
        // (stats_mode=diff), and the other maps frames onto it with ordered Bayer dithering; scale
        // height -1 keeps the aspect ratio.
        commandList.add("-vf");
        // 根据GIF特性优化过滤器链：
        // 1. 适度降低颜色数
        // 2. 降低帧率
        // 3. 缩放尺寸
        commandList.add("scale=" + targetWidth + ":-1," +
            "fps=" + adjustedFps + "," +
            "split[s0][s1];" +
            "[s0]palettegen=max_colors=" + colorQuality + ":stats_mode=diff[p];" +
            "[s1][p]paletteuse=dither=bayer:bayer_scale=3");

        // GIF特有的参数
        commandList.add("-gifflags");
        // Passed as the value of -gifflags, letting the GIF muxer store only the pixels that
        // differ from the previous frame.
        commandList.add("-transdiff");
        commandList.add("-loop");
        commandList.add("0"); // 无限循环(GIF)

        commandList.add("-f");
        commandList.add("gif");
        commandList.add(outputPath);

        // 4. 执行压缩任务
        FFmpegSessionCompleteCallback fFmpegSessionCompleteCallback = new FFmpegSessionCompleteCallback() {
          @Override
          public void apply(FFmpegSession session) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LoadingDialog.dismissLoading();
                // UI feedback runs on the main thread through runOnUiThread; all three outcomes
                // dismiss the loading dialog first.
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                  // 验证压缩结果
                  File gifFile = new File(outputPath);
                  long compressedSize = gifFile.length();

                  // A result that is not smaller is left on disk for now; compressAggressively
                  // deletes it once its own result is judged.
                  if (compressedSize >= originalSize) {
                    compressAggressively(inputPath, outputPath, originalSize);
                  } else {
                    // The media scan makes the new file visible to gallery apps; the toast shows
                    // the saving to one decimal, e.g. 2,000,000 bytes to 1,500,000 bytes gives
                    // "25.0".
                    MediaFileUtil.scanFiles(GifCompressActivity.this, new String[]{outputPath}, null);
                    EventBus.getDefault().post(
                        new ShowToastEvent(
                            String.format(getString(R.string.gif_compress_success_text_reduce), String.format("%.1f", (1 - (float) compressedSize / originalSize) * 100)
                            )));
                    ImageBatchActionResultActivity.start(GifCompressActivity.this, Arrays.asList(outputPath), originalSize, compressedSize);
                  }
                } else if (ReturnCode.isCancel(session.getReturnCode())) {
                  // A cancelled session reuses the generic failure text without any detail.
                  ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_compress_failed));
                } else {
                  // Other failures append the session's stack trace, or fixed fallback text when
                  // there is none.
                  String errorDetail = session.getFailStackTrace() != null ?
                      session.getFailStackTrace() : "未知错误";
                  ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_compress_failed) + ":" + errorDetail);
                }
              }
            });
          }
        };
        // Returns at once; the session ends in the callback above.
        FFmpegKit.executeWithArgumentsAsync(
            commandList.build(), fFmpegSessionCompleteCallback
        );
      }
    });
  }


  /**
   * 启动方法
   */
  public static void start(Activity activity, String filePath) {
    // The extra key must match the one read in initData.
    Intent intent = new Intent(activity, GifCompressActivity.class);
    intent.putExtra("FILE_PATH", filePath);
    activity.startActivity(intent);
  }

  /**
   * 超强压缩策略（当标准压缩未能减小体积时）
   */
  final void compressAggressively(final String input, final String firstAttempt, final long originalSize) {
    // Second pass on the IO pool: 80% of targetWidth with a 100 px floor, a fixed 10 fps, 64
    // colours, per-frame palette statistics and no dithering.
    ThreadManager.getIO().execute(new Runnable() {
      @Override
      public void run() {
        // The "_aggressive" suffix keeps this file apart from the first attempt until one of them
        // is chosen.
        final String outputPath = StoragePaths.getImageDir() +"/"+ FileUtil.generateFileName() + "_aggressive.gif";

        FFmpegCommandList commandList = new FFmpegCommandList();
        commandList.add("-i");
        commandList.add(input);
        commandList.add("-vf");
        // 激进压缩策略：
        // 1. 降低分辨率
        // 2. 降低帧率
        // 3. 减少颜色数
        int aggressiveWidth = targetWidth * 80 / 100;
        // E.g. targetWidth 700 gives 560, while 90 gives 72, which is raised to 100.
        aggressiveWidth = Math.max(aggressiveWidth, 100); // 最小100px
        commandList.add("scale=" + aggressiveWidth + ":-1," +
            "fps=10," +
            "split[s0][s1];[s0]palettegen=max_colors=64:stats_mode=single[p];[s1][p]paletteuse=dither=none");
        commandList.add("-loop");
        commandList.add("0");
        commandList.add("-f");
        commandList.add("gif");
        commandList.add(outputPath);

        FFmpegSessionCompleteCallback fFmpegSessionCompleteCallback = new FFmpegSessionCompleteCallback() {
          @Override
          public void apply(FFmpegSession session) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // 检查激进压缩结果
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                  // originalSize is still the source size, not the size of the first attempt, so
                  // this pass only has to beat the source.
                  File compressedFile = new File(outputPath);
                  long finalSize = compressedFile.length();

                  if (finalSize < originalSize) {
                    // When this pass wins, only its file is scanned and shown, and the first
                    // attempt is deleted.
                    new File(firstAttempt).delete(); // 删除第一次压缩的结果
                    MediaFileUtil.scanFiles(GifCompressActivity.this, new String[]{outputPath}, null);
                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.gif_compress_success)));
                    ImageBatchActionResultActivity.start(GifCompressActivity.this, Arrays.asList(outputPath), originalSize, finalSize);
                  } else {
                    // When neither pass beats the source, both outputs are deleted and only a
                    // notice is posted.
                    new File(firstAttempt).delete();
                    new File(outputPath).delete();
                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.compress_not_effect)));
                  }
                }
              }
            });
          }
        };

        // Only a successful session is handled in the callback; other return codes produce no UI
        // feedback from this pass.
        FFmpegKit.executeWithArgumentsAsync(
            commandList.build(), fFmpegSessionCompleteCallback
        );
      }
    });
  }

  @Override
  protected int bindLayout() {
    return R.layout.activity_gif_compress;
  }

  @Override
  protected void initView() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.gif_compress_title);
    setSupportActionBar(toolbar);
    // The home arrow is routed to onBackPressed in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    gifView = findViewById(R.id.iv_gif);
    final TextView widthHeightView = findViewById(R.id.tv_width_height);
    scaleSeekBar = findViewById(R.id.sb_scale);
    scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Float maths avoids integer truncation of the percentage, e.g. originalWidth 480 at
        // progress 70 gives 480 / 100 * 70 = 336.
        targetWidth = (int) (originalWidth * 1f / 100 * progress);
        targetHeight = (int) (originalHeight * 1f / 100 * progress);
        widthHeightView.setText("分辨率：" + targetWidth + "x" + targetHeight);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    final TextView frameTextView = findViewById(R.id.tv_frame);
    frameSeekBar = findViewById(R.id.sb_frame);
    frameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows progress × 10 percent, while compressGif lowers fps by 2 per level.
        if (progress == 0) {
          frameTextView.setText(String.format(getString(R.string.value_place_holder), "保留原帧数"));
        } else {
          frameTextView.setText(String.format(getString(R.string.value_place_holder), "去掉" + (progress * 10) + "%"));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  @Override
  protected void initData() {
    // 获取filePath
    filePath = getIntent().getStringExtra("FILE_PATH");

    // 检查filePath参数的有效性
    if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
      // A missing or empty path shows an error and requests finish.
      ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_file_not_exist));
      finish();
    } else {
      // Preview uses a file URI; the pixel size is read separately below.
      Uri gifUri = Uri.fromFile(new File(filePath));
      gifView.setImageURI(gifUri);

      // 解析宽高
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      originalWidth = options.outWidth;
      originalHeight = options.outHeight;

      // Setting the progress from 0 fires the listeners above, which computes targetWidth and
      // fills both labels.
      scaleSeekBar.setProgress(70);
      frameSeekBar.setProgress(1);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_save, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    // Clears the shared cache directory off the main thread; compression output lives in the image
    // directory and survives this.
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
      if (item.getItemId() ==  android.R.id.home) {
        onBackPressed();
      } else if (item.getItemId() == R.id.menu_save) {
        // At 100% the run is refused whatever the frame level; any lower scale starts compressGif
        // with the stored path.
        if (scaleSeekBar.getProgress() == 100) {
          ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.tip_op_not_effect));
          return true;
        }
        compressGif(filePath);
      }
    }
    return true;
  }
}
