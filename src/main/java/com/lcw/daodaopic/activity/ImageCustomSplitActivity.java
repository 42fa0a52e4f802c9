/*
 * Previews how one image will be cut into a grid and then starts the cut. The path comes from the
 * intent and is checked for existence. The bitmap is decoded on the IO executor and shown when
 * ready. Each edit of the row or column fields redraws white dividing lines on a copy of that
 * bitmap and stores the grid size in rows and cols. The toolbar start action asks for a target,
 * then runs JigsawTask with the path and grid, and reports success or error through dialogs on the
 * UI thread.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import dialog.BaseDialog;

import callback.JigsawCallback;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;
import dialog.MessageDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import listener.OnDialogButtonListener;

import helper.ConfirmDialog;

import task.JigsawTask;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ImageUtil;

import util.ToastUtil;

public class ImageCustomSplitActivity extends DdpActivity {

    private EditText rowsInput;
    private EditText colsInput;

    /**
     * Both start at 1. They change only in drawSplitPreview and are read when the split starts.
     */
    private int rows = 1, cols = 1;
    private ImageView previewView;
    /**
     * Written by the IO thread in initData. It stays null until decoding finishes, or for good if
     * decoding throws, and drawSplitPreview skips drawing while it is null.
     */
    private Bitmap sourceBitmap;
    private String imagePath;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCustomSplitActivity.class);
        intent.putExtra("IMAGE_PATH", path);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        imagePath = getIntent().getStringExtra("IMAGE_PATH");
        // An empty path or a file that does not exist shows an error and finishes. The return
        // stops any decode from being queued.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.file_not_clear));
            finish();
            return;
        }

        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decoding runs off the UI thread. Only setImageBitmap is posted back.
                    // Exceptions are just printed, leaving the preview blank.
                    sourceBitmap = ImageUtil.getBitmap(ImageCustomSplitActivity.this, imagePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            previewView.setImageBitmap(sourceBitmap);
                        }
                    });
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tap_image_custom_split);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        previewView = findViewById(R.id.image_view);
        rowsInput = findViewById(R.id.edit_view);
        colsInput = findViewById(R.id.edit_view2);
        // Every edit redraws the preview and updates rows or cols.
        rowsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                drawSplitPreview();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        colsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                drawSplitPreview();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void drawSplitPreview() {
        String rowsText = rowsInput.getText().toString();
        String colsText = colsInput.getText().toString();
        // An empty field counts as 1, so clearing a field removes its lines.
        rowsText = TextUtils.isEmpty(rowsText) ? "1" : rowsText;
        colsText = TextUtils.isEmpty(colsText) ? "1" : colsText;
        int oRows = Integer.parseInt(rowsText);
        int oCols = Integer.parseInt(colsText);
        // Values above 99 are capped. setText fires this watcher again, and that nested call
        // parses "99", which passes the check, so the recursion ends after one level.
        if (oRows > 99) {
            oRows = 99;
            rowsInput.setText("99");
        }
        if (oCols > 99) {
            oCols = 99;
            colsInput.setText("99");
        }
        // Saved before the null check, so a grid typed before the bitmap loads is still used by
        // the split.
        rows = oRows;
        cols = oCols;
        if (sourceBitmap == null) {
            return;
        }
        // Lines are drawn on a mutable ARGB_8888 copy, so sourceBitmap stays clean. Each keystroke
        // makes a new full-size copy.
        Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = resultBitmap.getWidth();
        int h = resultBitmap.getHeight();
        // 创建画布
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Draws rows minus one horizontal lines at h/rows times k. For example, h=900 and rows=3
        // give y=300 and y=600. A rows value of 1 or less draws none.
        for (int h1 = 0; h1 < rows - 1; h1++) {
            canvas.drawLine(0, h * 1.0f / rows * (h1 + 1),
                    w, h * 1.0f / rows * (h1 + 1), paint);
        }
        // Same rule for vertical lines. For example, w=800 and cols=4 give x=200, 400 and 600.
        for (int w1 = 0; w1 < cols - 1; w1++) {
            canvas.drawLine(w * 1.0f / cols * (w1 + 1), 0,
                    w * 1.0f / cols * (w1 + 1), h, paint);
        }
        previewView.setImageBitmap(resultBitmap);
    }

    private void confirmSplit() {
        List<CharSequence> list = Arrays.asList(
                getString(R.string.selecte_new_dir),
                getString(R.string.selecte_orignal_dir));
        // Only position 0 can start a split. Position 1 closes the list with no action.
        DialogHelper.showListDialog(this, list, (text, position) -> {
            switch (position) {
                case 0:
                    // A 1×1 grid would give a single piece, so a warning is shown and nothing
                    // runs.
                    if (rows == 1 && cols == 1) {
                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.image_custom_split_tip5));
                        return;
                    }
                    startSplit();
                    break;
                case 1:
                    break;
            }
        });
    }

    private void startSplit() {
        // The loading dialog opens before the work is queued. Each callback closes it with the
        // static LoadingDialog.dismissLoading.
        LoadingDialog2.show(this, getString(R.string.please_wait));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // JigsawTask is queued from inside another IO task. Its callbacks run off the UI
                // thread, which is why each one goes through runOnUiThread.
                ThreadManager.getIO().execute(new JigsawTask(ImageCustomSplitActivity.this,
                        imagePath, rows, cols, new JigsawCallback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(String outPutFilePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                ConfirmDialog confirmDialog = new ConfirmDialog();
                                // On success, a confirmation is shown whose OK button opens
                                // RecordActivity. The second listener is null.
                                confirmDialog.show(ImageCustomSplitActivity.this,
                                        getString(R.string.jigsaw_tips1),
                                        new OnDialogButtonListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                RecordActivity.startRecord(ImageCustomSplitActivity.this);
                                                return false;
                                            }
                                        }, null);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                // The error string from the task is shown as-is in an error toast.
                                ToastUtil.showError(MApplication.getInstance(), error);
                            }
                        });
                    }
                }));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transform, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the exit confirmation, and start_action opens the target list. True is
        // returned for every item.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.start_action) {
                confirmSplit();
            }
        }
        return true;
    }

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
    protected int bindLayout() {
        return R.layout.activity_image_custom_split;
    }
}
