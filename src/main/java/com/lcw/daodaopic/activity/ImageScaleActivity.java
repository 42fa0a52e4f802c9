/*
 * Batch-scales a list of media files, either to typed pixel dimensions or by a percentage, with
 * options for quality, output format, aspect ratio, EXIF and file time. The caller passes the list
 * as JSON in an intent extra, initData rebuilds it and initView wires every control. The confirm
 * button checks the input, shows a non-cancelable loading dialog and hands the settings to
 * ImageScaleTask on a background executor. batchCallback then updates the dialog's progress text,
 * and when the batch ends it scans the new files, opens the result screen and closes this one.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import helper.UserManager;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import task.ImageScaleTask;

import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;

public class ImageScaleActivity extends DdpActivity {

    /**
     * Rebuilt from the intent extra in initData; confirm and onProgress read its size for the
     * "processing i of n" message, so it must be set before confirm is tapped.
     */
    private List<MediaFile> mediaFiles;

    /**
     * Each confirm tap replaces it. It is dismissed either by a failed input check or by
     * batchCallback.onComplete, and onProgress assumes it is not null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stays null until the user picks an entry from the format list. It goes to the task
     * unchanged, so a batch started without a pick passes null.
     */
    private Bitmap.CompressFormat compressFormat = null;

    /**
     * The list is sent as a JSON string under "IMAGE_LIST". initData reads it back under the same
     * key, so the two keys must stay equal.
     */
    public static void start(Activity activity, List<MediaFile> mediaFiles) {
        Intent intent = new Intent(activity, ImageScaleActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFiles));
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_scale;
    }

    @Override
    protected void initData() {
        mediaFiles = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toobar_normal);
        toolbar.setTitle(R.string.scale);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout llResize = findViewById(R.id.ll_resize);
        RelativeLayout llZoom = findViewById(R.id.ll_zoom);

        TabLayout tableLayout = findViewById(R.id.tl_tab);
        tableLayout.addTab(tableLayout.newTab().setText(getString(R.string.scale_by_size)));
        tableLayout.addTab(tableLayout.newTab().setText(getString(R.string.scale_by_zoom)));
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the size panel and position 1 the zoom panel. Confirm reads the
                // selected tab position, so the visible panel always matches the mode that runs.
                int position = tab.getPosition();
                switch (position) {
                    case 0: {
                        llResize.setVisibility(View.VISIBLE);
                        llZoom.setVisibility(View.GONE);
                        break;
                    }

                    case 1: {
                        llResize.setVisibility(View.GONE);
                        llZoom.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        RangeSeekBar rbZoom = findViewById(R.id.rb_zoom);
        // The listener is attached only after this call, so it never reacts to the first value and
        // the indicator text for 50 is set by hand.
        rbZoom.setProgress(50);
        rbZoom.setIndicatorText(String.format(getString(R.string.x), 50));
        rbZoom.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The float value is cut down to an int for the label, for example 37.8 shows as
                // 37.
                rbZoom.setIndicatorText(String.format(getString(R.string.x), (int) leftValue));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        findViewById(R.id.bt_zoom_reduce).setOnClickListener(view -> {
            // Steps down by one and stops at 0, for example 0 would give -1, which is clamped back
            // to 0.
            int zoom = (int) (rbZoom.getLeftSeekBar().getProgress() - 1);
            if (zoom < 0) {
                zoom = 0;
            }
            rbZoom.setProgress(zoom);
        });
        findViewById(R.id.bt_zoom_plus).setOnClickListener(view -> {
            // Steps up by one and stops at 100, for example 100 would give 101, which is clamped
            // back to 100.
            int zoom = (int) (rbZoom.getLeftSeekBar().getProgress() + 1);
            if (zoom > 100) {
                zoom = 100;
            }
            rbZoom.setProgress(zoom);
        });

        RangeSeekBar rbQuality = findViewById(R.id.rb_quality);
        // Quality starts at 100. As with the zoom bar, its first indicator text is set by hand
        // before the listener exists.
        rbQuality.setProgress(100);
        rbQuality.setIndicatorText(String.format(getString(R.string.x), 100));
        rbQuality.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                rbQuality.setIndicatorText(String.format(getString(R.string.x), (int) leftValue));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        findViewById(R.id.bt_quality_reduce).setOnClickListener(view -> {
            int quality = (int) (rbQuality.getLeftSeekBar().getProgress() - 1);
            if (quality < 0) {
                quality = 0;
            }
            rbQuality.setProgress(quality);
        });
        findViewById(R.id.bt_quality_plus).setOnClickListener(view -> {
            int quality = (int) (rbQuality.getLeftSeekBar().getProgress() + 1);
            if (quality > 100) {
                quality = 100;
            }
            rbQuality.setProgress(quality);
        });

        SwitchCompat switchCompatRatio = findViewById(R.id.switch_ratio);
        RelativeLayout rlRatio = findViewById(R.id.rl_ratio);
        // Tapping anywhere on the row flips the switch, so the whole row works as the touch
        // target.
        rlRatio.setOnClickListener(view -> {
            if (switchCompatRatio.isChecked()) {
                switchCompatRatio.setChecked(false);
            } else {
                switchCompatRatio.setChecked(true);
            }
        });

        SwitchCompat switchRetainExif = findViewById(R.id.switch_retain_exif);
        findViewById(R.id.rl_retain_exif).setOnClickListener(v -> {
            // A user who is not logged in is sent to the login screen, and the switch keeps its
            // state.
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(this);
                return;
            }

            // Only VIP users may toggle this option
            if (UserManager.isVip()) {
                if (switchRetainExif.isChecked()) {
                    switchRetainExif.setChecked(false);
                } else {
                    switchRetainExif.setChecked(true);
                }
            } else {
                // For users who are not VIP, the VIP screen opens with an info toast and the
                // switch is left unchanged.
                OpenVipActivity.start(this);
                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.only_vip));
            }
        });

        SwitchCompat switchRetainFileTime = findViewById(R.id.switch_retain_file_time);
        findViewById(R.id.rl_retain_file_time).setOnClickListener(v -> {
            if (switchRetainFileTime.isChecked()) {
                switchRetainFileTime.setChecked(false);
            } else {
                switchRetainFileTime.setChecked(true);
            }
        });

        TextView tvFormat = findViewById(R.id.tv_format);
        findViewById(R.id.rl_format).setOnClickListener(v -> {
            // The index the dialog returns is matched against this order in the switch below, so a
            // reorder here must be copied there.
            List<CharSequence> formats = Arrays.asList(
                    getString(R.string.jpg),
                    getString(R.string.jpeg),
                    getString(R.string.png),
                    getString(R.string.webp)
            );
            DialogHelper.showListDialog(this, formats, (item, index) -> {
                // Indexes 0 and 1 both choose JPEG; they differ only in the label shown in
                // tvFormat.
                switch (index) {
                    case 0: {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                        tvFormat.setText(R.string.jpg);
                        break;
                    }

                    case 1: {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                        tvFormat.setText(R.string.jpeg);
                        break;
                    }

                    case 2: {
                        compressFormat = Bitmap.CompressFormat.PNG;
                        tvFormat.setText(R.string.png);
                        break;
                    }

                    case 3: {
                        compressFormat = Bitmap.CompressFormat.WEBP;
                        tvFormat.setText(R.string.webp);
                        break;
                    }
                }
            });
        });

        EditText etWidth = findViewById(R.id.et_width);
        EditText etHeight = findViewById(R.id.et_height);

        findViewById(R.id.bt_confirm).setOnClickListener(v -> {
            int selectPosition = tableLayout.getSelectedTabPosition();
            // The dialog opens before any checks, so each early return below must dismiss it. The
            // message starts at item 1 of the list size.
            loadingDialog = LoadingDialog2.show(this, String.format(getString(R.string.processing), 1, mediaFiles.size()));
            loadingDialog.setCancelable(false);
            // First tab scales to a width/height, any other scales by percentage
            switch (selectPosition) {
                case 0: {
                    String width = etWidth.getText().toString();
                    String height = etHeight.getText().toString();
                    // An empty field turns into "0", which the checks below read as "no value
                    // given" for that side.
                    if (TextUtils.isEmpty(width)) {
                        width = "0";
                    }
                    if (TextUtils.isEmpty(height)) {
                        height = "0";
                    }
                    try {
                        // These calls only check the text. Input such as "12a", or a value too
                        // large for an int, throws and gets an error toast.
                        Integer.parseInt(width);
                        Integer.parseInt(height);
                    } catch (NumberFormatException e) {
                        ToastUtil.showError(MApplication.getInstance(), "请输入正确的宽和高");
                        loadingDialog.dismiss();
                        return;
                    }

                    // With both sides at 0 there is no target size, so the batch is refused.
                    if (Integer.parseInt(width) == 0 && Integer.parseInt(height) == 0) {
                        ToastUtil.showError(MApplication.getInstance(), "请输入正确的宽和高");
                        loadingDialog.dismiss();
                        return;
                    }

                    // A single zero side is only allowed when keeping the aspect ratio
                    if (Integer.parseInt(width) == 0 || Integer.parseInt(height) == 0) {
                        if (!switchCompatRatio.isChecked()) {
                            ToastUtil.showError(MApplication.getInstance(), "请输入正确的宽和高");
                            loadingDialog.dismiss();
                            return;
                        }
                    }

                    // Empty fields were turned into "0" above. Text that does not fit in an int
                    // was rejected above before the task starts.
                    ThreadManager.getCalculator().execute(new ImageScaleTask(mediaFiles, Integer.parseInt(width), Integer.parseInt(height),
                            (int) rbQuality.getLeftSeekBar().getProgress(), switchCompatRatio.isChecked(), switchRetainExif.isChecked(), switchRetainFileTime.isChecked(),
                            compressFormat, batchCallback));
                    break;
                }
                default: {
                    // Zoom 0 is refused. Any other value from the bar goes to the task as the zoom
                    // argument.
                    int zoom = (int) (rbZoom.getLeftSeekBar().getProgress());
                    if (zoom == 0) {
                        ToastUtil.showError(MApplication.getInstance(), "缩放比例不能为0");
                        loadingDialog.dismiss();
                        return;
                    }
                    // This constructor takes no keep-ratio flag, so scaling by zoom ignores the
                    // ratio switch.
                    ThreadManager.getCalculator().execute(new ImageScaleTask(mediaFiles, zoom,
                            (int) rbQuality.getLeftSeekBar().getProgress(), switchRetainExif.isChecked(), switchRetainFileTime.isChecked(), compressFormat, batchCallback));
                    break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. The activity closes only when the user presses the OK
        // button of this dialog.
        AlertDialogBuilder.show(this, getString(R.string.exit_current_operation), getString(R.string.continue_processing),
                getString(R.string.exit), getString(R.string.ok)).setOnOkButtonClickListener(new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                finish();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through the same exit check as back. The method returns true for
        // every item, so each one counts as handled.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        }

        return true;
    }

    /**
     * The task calls these methods off the main thread, so each one moves its UI work onto it with
     * runOnUiThread.
     */
    ImageScaleTask.BatchCallback batchCallback = new ImageScaleTask.BatchCallback() {
        @Override
        public void onComplete(List<String> imageList, long originalTotalSize, long targetTotalSize) {
            runOnUiThread(() -> {
                loadingDialog.dismiss();
                // Scans the written paths so other apps can see the new files. No scan callback is
                // given.
                MediaFileUtil.scanFiles(ImageScaleActivity.this, imageList.toArray(new String[0]), null);
                EventBus.getDefault().post(new ShowToastEvent(getString(R.string.success)));
                // The result screen gets the paths and both total sizes. This activity then
                // closes, so back from the results does not return here.
                ImageBatchActionResultActivity.start(ImageScaleActivity.this, imageList, originalTotalSize, targetTotalSize);
                finish();
            });
        }

        @Override
        public void onProgress(int i) {
            // i is the item number shown, in the same "processing i of n" string the dialog
            // started with.
            runOnUiThread(() -> loadingDialog.setMessage(String.format(getString(R.string.processing), i, mediaFiles.size())));
        }
    };

}
