/*
 * Lets the user set compression options for a list of images and runs the compression in the
 * background. The list comes in through the intent as a JSON string and is parsed back into
 * MediaFile objects. The two sliders and three switches start from values saved in SPUtil
 * preferences and write each change back, so the next visit starts from the last settings. The
 * start button reads every control at that moment and hands the values to ImageCompressTask on
 * ThreadManager's calculator executor. The task's callbacks post back to the UI thread to update a
 * loading dialog and, on success, to open the result screen and close this one.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import dialog.BaseDialog;

import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;
import dialog.MessageDialog;

import java.util.Arrays;
import java.util.List;

import listener.OnDialogButtonListener;

import helper.UserManager;

import org.greenrobot.eventbus.EventBus;

import task.ImageCompressTask;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

import util.MediaFileUtil;
import util.ToastUtil;

public class ImageCompressActivity extends DdpActivity {
    /**
     * Set by initData from the "IMAGE_LIST" extra. The whole list goes to the task, and its size
     * is the denominator in the "n of total" progress text.
     */
    private List<MediaFile> mediaFiles;
    //品质压缩的控件
    private RelativeLayout qualityPanel;
    private RangeSeekBar qualitySeekBar;
    //大小压缩的控件
    private RelativeLayout sizePanel;
    private RangeSeekBar sizeSeekBar;

    /**
     * The three switches below are restored from preferences in initView. Their checked state is
     * read only when the task starts, so the switch state, not the stored value, is what the task
     * gets.
     */
    private SwitchCompat keepPixelSwitch;
    private SwitchCompat keepExifSwitch;
    private SwitchCompat deleteOriginalSwitch;
    /**
     * Created on each press of the start button. onProgress callbacks running on the UI thread
     * then update its message.
     */
    private LoadingDialog progressDialog;

    /**
     * Null keeps each source's format, also after "same as original" is picked in the output format
     * dialog, and is passed to the task as it stands.
     */
    private Bitmap.CompressFormat outputFormat = null;

    /**
     * Serializes the list to JSON with GsonUtil under "IMAGE_LIST", because the intent carries it
     * as a string. initData turns it back into a list with the same key and MediaFile as the
     * element type.
     */
    public static void start(Activity activity, List<MediaFile> mediaFiles) {
        Intent intent = new Intent(activity, ImageCompressActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFiles));
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        mediaFiles = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tap_compress_image);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qualityPanel = findViewById(R.id.view_panel_quality);
        qualitySeekBar = findViewById(R.id.seekbar_quality);
        // The (Float) cast works because onStopTrackingTouch stores getProgress(), a float, under
        // this key. If nothing is saved yet, the default is 80.
        float quality = (Float) SPUtil.get(this, "RECORD_HISTORY_COMPRESS_IMAGE_QUALITY", 80.0F);
        qualitySeekBar.setProgress(quality);
        qualitySeekBar.setIndicatorText(String.format(getString(R.string.per_progress_quality), 80));
        qualitySeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue, boolean isFromUser) {
                // The float value is cut to an int for the label, so 79.6 shows as 79.
                qualitySeekBar.setIndicatorText(String.format(getString(R.string.per_progress_quality), (int) leftValue));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
                // Saves the value when a drag ends, as the raw float progress that the (Float)
                // read above expects.
                SPUtil.put(ImageCompressActivity.this, "RECORD_HISTORY_COMPRESS_IMAGE_QUALITY", qualitySeekBar.getLeftSeekBar().getProgress());
            }
        });
        findViewById(R.id.btn_quality_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one whole unit and stops at 0. For example, 80 becomes 79, and 0
                // becomes -1, which is clamped back to 0.
                int quality = (int) (qualitySeekBar.getLeftSeekBar().getProgress() - 1);
                if (quality < 0) {
                    quality = 0;
                }
                qualitySeekBar.setProgress(quality);
            }
        });
        findViewById(R.id.btn_quality_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by one and stops at 100. For example, 100 becomes 101, which is clamped
                // back to 100.
                int quality = (int) (qualitySeekBar.getLeftSeekBar().getProgress() + 1);
                if (quality > 100) {
                    quality = 100;
                }
                qualitySeekBar.setProgress(quality);
            }
        });

        sizePanel = findViewById(R.id.view_panel_size);
        sizeSeekBar = findViewById(R.id.seekbar_size);
        // Same float storage pattern as quality. The default is 1024 until the first drag end
        // saves a value.
        float size = (Float) SPUtil.get(this, "RECORD_HISTORY_COMPRESS_IMAGE_SIZE", 1024.0F);
        sizeSeekBar.setProgress(size);
        sizeSeekBar.setIndicatorText(String.format(getString(R.string.per_progress_size), 1024));
        sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue, boolean isFromUser) {
                sizeSeekBar.setIndicatorText(String.format(getString(R.string.per_progress_size), (int) leftValue));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
                // Saves the float progress under the size key, so the (Float) cast in initView can
                // read it back.
                SPUtil.put(ImageCompressActivity.this, "RECORD_HISTORY_COMPRESS_IMAGE_SIZE", sizeSeekBar.getLeftSeekBar().getProgress());
            }
        });
        findViewById(R.id.btn_size_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the size down by one and clamps at 0, so 0 stays 0.
                int quality = (int) (sizeSeekBar.getLeftSeekBar().getProgress() - 1);
                if (quality < 0) {
                    quality = 0;
                }
                sizeSeekBar.setProgress(quality);
            }
        });
        findViewById(R.id.btn_size_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the size up by one and caps it at 4096. For example, 4096 becomes 4097,
                // which becomes 4096 again.
                int quality = (int) (sizeSeekBar.getLeftSeekBar().getProgress() + 1);
                if (quality > 4096) {
                    quality = 4096;
                }
                sizeSeekBar.setProgress(quality);
            }
        });

        RelativeLayout keepPixelLayout = findViewById(R.id.keep_pixel_layout);
        RelativeLayout keepExifLayout = findViewById(R.id.keep_exif_layout);
        RelativeLayout deleteOriginalLayout = findViewById(R.id.delete_original_layout);
        RelativeLayout outForamtLayout = findViewById(R.id.output_format_layout);
        keepPixelSwitch = findViewById(R.id.keep_pixel_switch);
        keepExifSwitch = findViewById(R.id.keep_exif_switch);
        deleteOriginalSwitch = findViewById(R.id.delete_raw_file_switch);
        // Each switch starts as false when its key has never been written.
        keepPixelSwitch.setChecked((Boolean) SPUtil.get(this,
                "RECORD_HISTORY_COMPRESS_IMAGE_KEEP_PIXEL", false));
        keepExifSwitch.setChecked((Boolean) SPUtil.get(this,
                "RECORD_HISTORY_COMPRESS_IMAGE_KEEP_EXIF", false));
        deleteOriginalSwitch.setChecked((Boolean) SPUtil.get(this,
                "RECORD_HISTORY_COMPRESS_IMAGE_DEL_ORIGINAL", false));
        // The keep-pixel row has three outcomes. A user who is not logged in goes to the login
        // screen. A VIP user flips the switch and saves it. Anyone else is sent to the VIP screen
        // with a toast. In the first and last cases the switch stays as it was.
        keepPixelLayout.setOnClickListener(view -> {
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(ImageCompressActivity.this);
            } else if (UserManager.isVip()) {
                if (keepPixelSwitch.isChecked()) {
                    keepPixelSwitch.setChecked(false);
                    SPUtil.put(this, "RECORD_HISTORY_COMPRESS_IMAGE_KEEP_PIXEL", false);
                } else {
                    keepPixelSwitch.setChecked(true);
                    SPUtil.put(this, "RECORD_HISTORY_COMPRESS_IMAGE_KEEP_PIXEL", true);
                }
            } else {
                OpenVipActivity.start(ImageCompressActivity.this);
                ToastUtil.show(MApplication.getInstance(), getString(R.string.open_vip_tip1));
            }
        });
        // Same gate as keep-pixel: login first, then VIP. Only the toast text differs.
        keepExifLayout.setOnClickListener(view -> {
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(ImageCompressActivity.this);
            } else if (UserManager.isVip()) {
                if (keepExifSwitch.isChecked()) {
                    keepExifSwitch.setChecked(false);
                    SPUtil.put(this, "RECORD_HISTORY_COMPRESS_IMAGE_KEEP_EXIF", false);
                } else {
                    keepExifSwitch.setChecked(true);
                    SPUtil.put(this, "RECORD_HISTORY_COMPRESS_IMAGE_KEEP_EXIF", true);
                }
            } else {
                OpenVipActivity.start(ImageCompressActivity.this);
                ToastUtil.show(MApplication.getInstance(), getString(R.string.open_vip_tip4));
            }
        });
        // Not gated by login or VIP. Any user can flip this switch and it is saved right away.
        deleteOriginalLayout.setOnClickListener(view -> {
            if (deleteOriginalSwitch.isChecked()) {
                deleteOriginalSwitch.setChecked(false);
                SPUtil.put(this, "RECORD_HISTORY_COMPRESS_IMAGE_DEL_ORIGINAL", false);
            } else {
                deleteOriginalSwitch.setChecked(true);
                SPUtil.put(this, "RECORD_HISTORY_COMPRESS_IMAGE_DEL_ORIGINAL", true);
            }
        });

        TextView format = findViewById(R.id.output_format_text);
        outForamtLayout.setOnClickListener(view -> {
            // The positions in this list must match the cases of the switch below: 0 same as
            // original, 1 JPEG, 2 PNG, 3 WEBP.
            List<CharSequence> list = Arrays.asList(
                    getString(R.string.same_as_original),
                    getString(R.string.jpg),
                    getString(R.string.png),
                    getString(R.string.webp));
            DialogHelper.showListDialog(this, list, (text, position) -> {
                // A position outside 0 to 3 matches no case and leaves both outputFormat and the
                // label unchanged.
                switch (position) {
                    case 0:
                        outputFormat = null;
                        format.setText(R.string.same_as_original);
                        break;
                    case 1:
                        outputFormat = Bitmap.CompressFormat.JPEG;
                        format.setText(R.string.jpg);
                        break;
                    case 2:
                        outputFormat = Bitmap.CompressFormat.PNG;
                        format.setText(R.string.png);
                        break;
                    case 3:
                        outputFormat = Bitmap.CompressFormat.WEBP;
                        format.setText(R.string.webp);
                        break;
                }
            });
        });

        // Tabs are added in order, so position 0 is quality and position 1 is file size. The task
        // later uses that same position as its mode.
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        TabLayout.Tab tab = tabLayout.newTab().setText(getString(R.string.by_quality));
        tabLayout.addTab(tab);
        TabLayout.Tab tab2 = tabLayout.newTab().setText(getString(R.string.by_file_size));
        tabLayout.addTab(tab2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Only one panel is visible at a time. The other panel's slider still keeps its
                // value and is still passed to the task.
                switch (position) {
                    case 0:
                        qualityPanel.setVisibility(View.VISIBLE);
                        sizePanel.setVisibility(View.GONE);
                        break;
                    case 1:
                        qualityPanel.setVisibility(View.GONE);
                        sizePanel.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        findViewById(R.id.btn_start_task).setOnClickListener(view -> {
            // The first message shows "1 of N" before any progress arrives.
            progressDialog = LoadingDialog2.show(ImageCompressActivity.this,
                    String.format(getString(R.string.image_compress_loading_tip1), 1, mediaFiles.size()));

            // Cannot be cancelled, so the dialog stays up until onSuccess dismisses it.
            progressDialog.setCancelable(false);
            //压缩模式，0，品质压缩，1、大小压缩
            int mode = tabLayout.getSelectedTabPosition();
            // Both slider values go to the task whatever the mode, each cut from float to int.
            // outputFormat may be null here.
            ThreadManager.getCalculator().execute(new ImageCompressTask(mediaFiles,
                    mode, (int) qualitySeekBar.getLeftSeekBar().getProgress(),
                    (int) sizeSeekBar.getLeftSeekBar().getProgress(),
                    keepPixelSwitch.isChecked(),
                    keepExifSwitch.isChecked(),
                    deleteOriginalSwitch.isChecked(),
                    outputFormat,
                    new ImageCompressTask.Callback() {
                        @Override
                        public void onProgress(final int progress) {
                            // onProgress runs on the worker thread, so the dialog update is posted
                            // to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setMessage(
                                            String.format(getString(R.string.image_compress_loading_tip1),
                                                    progress, mediaFiles.size()));
                                }
                            });
                        }

                        @Override
                        public void onSuccess(List<String> outputFiles, long orgSize, long newSize) {
                            // Posted to the UI thread, where the dialog is dismissed, the output
                            // paths are scanned, a toast event is posted, the result screen is
                            // opened with the original and new total sizes, and this activity
                            // finishes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismissLoading();
                                    // Scans every output path so each new file is handed to the
                                    // media scanner.
                                    MediaFileUtil.scanFiles(ImageCompressActivity.this,
                                            outputFiles.toArray(new String[0]), null);
                                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.image_compress_save_tip1)));
                                    ImageBatchActionResultActivity.start(ImageCompressActivity.this, outputFiles, orgSize, newSize);
                                    finish();
                                }
                            });
                        }
                    }));
        });
    }

    /**
     * Back does not close the screen directly. finish runs only from the OK button of the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        // 提示是否退出
        MessageDialog.show(this, getString(R.string.title_dialog_exit),
                getString(R.string.image_jigsaw_tip2),
                getString(R.string.sure),
                getString(R.string.cancel))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        finish();
                        return false;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, and it goes through the same exit confirmation as Back.
        // True is returned for every item.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        }
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_compress;
    }
}
