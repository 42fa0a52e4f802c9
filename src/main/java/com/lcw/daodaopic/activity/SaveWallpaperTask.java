/*
 * Renders the activity's wallpaperLayout to a bitmap, saves it as a PNG in the image directory and
 * registers it with the media scanner. On the UI thread it then either shares the file or shows a
 * confirmation whose button opens RecordActivity.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.LoadingDialog;

import helper.ConfirmDialog;
import helper.StoragePaths;

import util.FileUtil;
import util.MediaFileUtil;
import util.ShareUtil;
import util.ToastUtil;

import java.util.Arrays;

import top.tordedor.foundation.utils.BitmapUtil;

class SaveWallpaperTask implements Runnable {
  final HWallPaperActivity activity;
  final boolean share;

  SaveWallpaperTask(HWallPaperActivity activity, boolean share) {
    this.activity = activity;
    this.share = share;
  }

  @Override
  public void run() {
    Bitmap bitmap = BitmapUtil.loadBitmapFromView(activity.wallpaperLayout);
    String path = StoragePaths.getImageDir() + "/"
      + FileUtil.generateFileName() + ".png";
    // If writing fails, the loading dialog is dismissed and an error shown, and scanning and
    // sharing are skipped.
    if (!BitmapUtil.saveBitmapFile(bitmap, path, Bitmap.CompressFormat.PNG, 100)) {
      LoadingDialog.dismissLoading();
      ToastUtil.showError(MApplication.getInstance(), activity.getString(R.string.image_save_failure));
      return;
    }
    MediaFileUtil.scanFiles(activity,
      new String[]{path}, null);
    LoadingDialog.dismissLoading();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The flag is true for "save and publish" and false for a plain save, as chosen in
        // HWallPaperActivity's save list.
        if (share) {
          ShareUtil.shareImages(activity, Arrays.asList(path));
        } else {
          new ConfirmDialog().show(activity, String.format(activity.getString(R.string.handpicker_save_confirm), path),
            new OnDialogButtonListener() {
              @Override
              public boolean onClick(BaseDialog baseDialog, View v) {
                RecordActivity.startRecord(activity);
                return false;
              }
            }, null);
        }
      }
    });
  }
}
