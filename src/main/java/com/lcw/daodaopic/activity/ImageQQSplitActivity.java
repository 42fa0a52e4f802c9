/*
 * Previews one local image divided into splitNum pieces and, on request, runs QQSplitTask to cut
 * it, reporting either a result path or an error. The path and piece count come from the extras
 * set by start; initData checks the file and hands both to the preview view. The toolbar menu
 * opens a two-option list whose first option starts the split on a background thread. The task's
 * callbacks move back to the UI thread to dismiss the loading dialog and report. Leaving by back
 * or the up arrow goes through a confirmation dialog.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.view.QQSplitImageView;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.JigsawCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import helper.ConfirmDialog;

import task.QQSplitTask;

import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ImageUtil;

/**
 * 图片切割界面
 */
public class ImageQQSplitActivity extends DdpActivity {

    private QQSplitImageView splitImageView;
    private String imagePath;
    /**
     * Piece count from the SPLIT_NUM extra, 0 when the extra is absent; the same value drives both
     * the preview and the task.
     */
    private int splitNum;

    @Override
    protected int bindLayout() {
        return 2131492947;
    }

    @Override
    protected void initData() {
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        splitNum = getIntent().getIntExtra("SPLIT_NUM", 0);
        // splitImageView is assigned in initView, so this relies on initView running before
        // initData. A blank path or a missing file shows an error toast and closes the screen.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            splitImageView.setSplitNum(splitNum);
            ImageUtil.loadImage(splitImageView, imagePath);
            splitImageView.setSplitNum(splitNum);
        } else {
            ToastUtil.showError(MApplication.getInstance(), getString(2131821168));
            finish();
        }
    }

    @Override
    protected void initView() {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(2131821091);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        splitImageView = findViewById(R.id.split_image_view);
    }

    /**
     * 跳转
     */
    public static void start(Activity activity, String imagePath, int splitNum) {
        Intent intent = new Intent(activity, ImageQQSplitActivity.class);
        intent.putExtra("IMAGE_PATH", imagePath);
        intent.putExtra("SPLIT_NUM", splitNum);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly: it finishes only when the dialog's OK button is
        // pressed, and any other choice leaves the screen open.
        AlertDialogBuilder.show(this, getString(2131820867), getString(2131820731), getString(2131820825), getString(2131820728))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        finish();
                        return false;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558426, menu);
        return true;
    }

    /**
     * 菜单选择事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The up arrow is routed through onBackPressed so it gets the same confirmation; the
            // method returns true for every item, handled or not.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_share) {
                showActionDialog();
            }
        }
        return true;
    }

    private void showActionDialog() {
        List<CharSequence> actionList = Arrays.asList(
                this.getString(2131820835),
                this.getString(2131820837)
        );
        DialogHelper.showListDialog(this, actionList, new ChoiceListener() {
            @Override
            public void onChoice(String choice, int pos) {
                // Only the first option acts; choosing any other entry has no effect in this
                // listener.
                if (pos == 0) {
                    startSplit();
                }
            }
        });
    }

    private void startSplit() {
        // The dialog shown here is dismissed in the success and error callbacks; progress reports
        // are ignored, so it stays up until one of them arrives.
        LoadingDialog2.show(this, getString(2131820802));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // The outer IO runnable only submits the task to the same IO executor, so the
                // split itself runs as a second job there.
                ThreadManager.getIO().execute(new QQSplitTask(ImageQQSplitActivity.this, imagePath, splitNum, new JigsawCallback() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String path) {
                        // Dialog and toast work is posted with runOnUiThread because the callbacks
                        // are not assumed to arrive on the UI thread.
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissLoading();
                                        // The returned path is not shown; the confirm dialog's OK
                                        // opens the record page, and its second listener is null.
                                        ConfirmDialog confirmDialog = new ConfirmDialog();
                                        confirmDialog.show(
                                                ImageQQSplitActivity.this,
                                                getString(2131821104),
                                                new OnDialogButtonListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        //跳转到记录页面
                                                        RecordActivity.startRecord(ImageQQSplitActivity.this);
                                                        return false;
                                                    }
                                                },
                                                null);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                ToastUtil.showError(MApplication.getInstance(), error);
                            }
                        });
                    }
                }));
            }
        });
    }
}
