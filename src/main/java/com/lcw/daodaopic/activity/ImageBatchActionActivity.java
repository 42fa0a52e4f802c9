/*
 * Takes a JSON list of media files and an action key from the launching intent, shows the images
 * in a three-column grid, and runs one batch operation over them on a background IO thread.
 * applyBatchAction sets the toolbar title or tip for the action. Rename starts at once through an
 * input dialog; every other action waits for the toolbar OK item, where rotate and format
 * conversion first store an angle or format in a field, then a confirmation dialog, then
 * processing. Each output file is written under StoragePaths.getImageDir(), and its path is
 * appended to resultPaths while before and after byte totals are summed. Back on the UI thread the
 * outputs are media-scanned, handed to ImageBatchActionResultActivity with the totals, and this
 * screen finishes. initData uses the adapter and toolbar that initView creates.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageBatchActionAdapter;
import com.lcw.daodaopic.entity.MediaFile;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import decoration.GridSpacingItemDecoration;

import dialog.BaseDialog;
import dialog.InputOptions;

import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import helper.ConfirmDialog;
import helper.StoragePaths;

import org.greenrobot.eventbus.EventBus;

import util.CacheDirUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.zibin.luban.Luban;

/**
 * 图片批量编辑动作
 */
public class ImageBatchActionActivity extends DdpActivity {
    /**
     * Grid adapter bound to adapterData; created in initView and refreshed in initData once the
     * list is filled.
     */
    private ImageBatchActionAdapter adapter;
    /**
     * List the grid displays, filled once from mediaFiles; it is a separate list object from
     * mediaFiles.
     */
    private List<MediaFile> adapterData;
    /**
     * Input files decoded from the intent; every operation walks it in order, and the loop index
     * goes into output file names.
     */
    private List<MediaFile> mediaFiles;
    /**
     * Written by the IO worker during processing and read on the UI thread only after the worker
     * posts its completion Runnable.
     */
    private List<String> resultPaths = new ArrayList<>(); // 保存的结果路径
    /**
     * Shown when processing is confirmed and dismissed in the completion Runnable; rename uses
     * LoadingDialog2 instead.
     */
    private ProgressDialog progressDialog;
    /**
     * Action key; it selects the title, the OK-button flow and the branch taken in the worker.
     */
    private String batchAction;
    private Toolbar toolbar;
    /**
     * Degrees passed to Matrix.postRotate; the rotate choice dialog sets it to 90, 180 or 270
     * before confirmation, and it stays 0 until then.
     */
    private int rotateAngle = 0; // 旋转角度
    /**
     * Target format for the format-convert action; it stays JPEG unless the format choice dialog
     * changes it.
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG; // 转换的目标格式

    /**
     * The file list travels as a JSON string under IMAGE_LIST, and the action key as a plain
     * string extra.
     */
    public static void start(Activity activity, List<MediaFile> mediaFiles, String batchAction) {
        Intent intent = new Intent(activity, ImageBatchActionActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFiles));
        intent.putExtra("IMAGE_BATCH_ACTION", batchAction);
        activity.startActivity(intent);
    }

    /**
     * The list is created here, before initView runs, so the adapter can be given the same list
     * reference that initData fills later.
     */
    public ImageBatchActionActivity() {
        adapterData = new ArrayList<>();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_batch_action;
    }

    @Override
    protected void initData() {
        // A null or empty decoded list closes the screen. finish() only schedules closing, so the
        // action key is still read and applied below.
        mediaFiles = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            finish();
        } else {
            adapterData.addAll(mediaFiles);
            // The adapter holds adapterData by reference, so adding to the list and notifying is
            // enough to show the images.
            adapter.notifyDataSetChanged();
        }
        batchAction = getIntent().getStringExtra("IMAGE_BATCH_ACTION");
        // For rename this opens the name dialog at once; for other actions it only sets up the
        // title or tip.
        applyBatchAction(batchAction);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.image_batch_action));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration());

        adapter = new ImageBatchActionAdapter(R.layout.item_image, adapterData);
        recyclerView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在批处理图片..");
    }

    /**
     * Called with the intent's action key. A null key makes the String switch throw
     * NullPointerException, so the key must be present. Unknown keys change nothing beyond hiding
     * the tip view.
     */
    private void applyBatchAction(String batchAction) {
        TextView tipsView = findViewById(R.id.tips_view);
        tipsView.setVisibility(View.GONE);
        // The field is read later by onOptionsItemSelected and by the worker thread in
        // showConfirmAndProcess.
        this.batchAction = batchAction;
        switch (batchAction) {
            case "TYPE_IMAGE_RENAME":
                // The title set here also appears in the confirmation message built from
                // toolbar.getTitle() in showConfirmAndProcess; quick compress keeps the generic
                // title.
                toolbar.setTitle(R.string.image_rename);
                showRenameDialog();
                break;
            case "TYPE_IMAGE_QUICK_COMPRESS":
                // Only quick compress shows the tip text; every other case leaves it hidden from
                // the GONE set above.
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setGravity(Gravity.LEFT);
                tipsView.setText("温馨提示：智能压缩图片采用多种策略组合，在保证图片清晰度的前提下，做到极致压缩，如果想指定图片具体的压缩参数，请移步「压缩图片」功能。");
                break;
            case "TYPE_IMAGE_ROTATE":
                toolbar.setTitle(R.string.image_rotate);
                break;
            case "TYPE_IMAGE_INVERSE":
                toolbar.setTitle(R.string.image_inverse);
                break;
            case "TYPE_IMAGE_SKETCH":
                toolbar.setTitle(R.string.image_sketch);
                break;
            case "TYPE_IMAGE_OLDER":
                toolbar.setTitle(R.string.image_older);
                break;
            case "TYPE_IMAGE_MIRROR":
                toolbar.setTitle(R.string.image_mirror);
                break;
            case "TYPE_IMAGE_FORMAT_CONVERT":
                toolbar.setTitle(R.string.image_format_convert);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Confirming with a non-empty name moves
     * each input file into the image directory, and cancelling closes the screen, so the screen
     * always ends in one of those two ways.
     */
    private void showRenameDialog() {
        InputDialog inputDialog = InputDialog.build(this);
        inputDialog.setTitle(getString(R.string.new_name))
                .setMessage(getString(R.string.input_new_name_tip))
                .setInputOptions(new InputOptions().setMultiLine(false))
                .setCancelable(false)
                .setOkButton(getString(R.string.yes), new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String input) {
                        // An empty name shows a warning and returns true; a non-empty name starts
                        // the move on the IO thread and returns false.
                        if (!TextUtils.isEmpty(input)) {
                            LoadingDialog2.show(ImageBatchActionActivity.this, getString(R.string.batch_rename_tips));
                            ThreadManager.getIO().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: name "trip" with three files gives trip, trip(1)
                                    // and trip(2), each followed by its own source file's suffix
                                    // from FileUtil.getFileSuffix.
                                    for (int i = 0; i < mediaFiles.size(); i++) {
                                        String path = mediaFiles.get(i).getPath();
                                        String newPath;
                                        if (i != 0) {
                                            newPath = StoragePaths.getImageDir() + "/" + input + "(" + i + ")" + FileUtil.getFileSuffix(path);
                                        } else {
                                            newPath = StoragePaths.getImageDir() + "/" + input + FileUtil.getFileSuffix(path);
                                        }
                                        // Each file is moved to its new path and then scanned so
                                        // the media store learns about the new location.
                                        FileUtil.transferFile(path, newPath);
                                        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{newPath}, null);
                                    }
                                    // The dialogs must be shown from the UI thread, so completion
                                    // is posted back after the loop ends.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismissLoading();
                                            // The count shown is mediaFiles.size(), not the number
                                            // of moves that succeeded. The first button opens the
                                            // record screen and then closes this one; the second
                                            // only closes it.
                                            new ConfirmDialog().show(ImageBatchActionActivity.this, String.format(getString(R.string.image_result_num_tips), mediaFiles.size()), new OnDialogButtonListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            RecordActivity.startRecord(ImageBatchActionActivity.this);
                                                            finish();
                                                            return false;
                                                        }
                                                    },
                                                    new OnDialogButtonListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            finish();
                                                            return false;
                                                        }
                                                    });
                                        }
                                    });
                                }
                            });
                            return false;
                        } else {
                            ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.toast_file_name_empty));
                            return true;
                        }
                    }
                })
                .setCancelButton(getString(R.string.cancel), new OnInputConfirmListener() {

                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String input) {
                        // Cancelling the name has nothing further to do on this screen, so it
                        // closes.
                        finish();
                        return false;
                    }
                });
        inputDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_image_batch_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item counts as handled here, including unmatched IDs.
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.action_ok:
                    // Rotate needs an angle first: list positions 0, 1 and 2 map to 90, 180 and
                    // 270 degrees, and position 3 (the turn_off entry) does nothing.
                    if ("TYPE_IMAGE_ROTATE".equals(batchAction)) {
                        //选择 顺时针旋转角度
                        List<CharSequence> rotateOptions = Arrays.asList("旋转90°", "旋转180°", "旋转270°", getString(R.string.turn_off));
                        new ConfirmDialog().showChoiceDialog(this, rotateOptions,
                                new ChoiceListener() {
                                    @Override
                                    public void onChoice(String text, int position) {
                                        switch (position) {
                                            case 0:
                                                rotateAngle = 90;
                                                showConfirmAndProcess();
                                                break;
                                            case 1:
                                                rotateAngle = 180;
                                                showConfirmAndProcess();
                                                break;
                                            case 2:
                                                rotateAngle = 270;
                                                showConfirmAndProcess();
                                                break;
                                            case 3:
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    } else if ("TYPE_IMAGE_FORMAT_CONVERT".equals(batchAction)) {
                        //选择转换 压缩格式
                        List<CharSequence> outputImgFormat = Arrays.asList(getString(R.string.output_format_jpg), getString(R.string.output_format_png), getString(R.string.output_format_webp));
                        new ConfirmDialog().showChoiceDialog(this, outputImgFormat,
                                new ChoiceListener() {
                                    @Override
                                    public void onChoice(String text, int position) {
                                        switch (position) {
                                            case 0:
                                                outputFormat = Bitmap.CompressFormat.JPEG;
                                                showConfirmAndProcess();
                                                break;
                                            case 1:
                                                outputFormat = Bitmap.CompressFormat.PNG;
                                                showConfirmAndProcess();
                                                break;
                                            case 2:
                                                outputFormat = Bitmap.CompressFormat.WEBP;
                                                showConfirmAndProcess();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    } else {
                        // Every other action goes straight to confirmation.
                        showConfirmAndProcess();
                    }
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Runs Luban synchronously with get(), which blocks, so it is only called from the IO worker.
     * Outputs go to the app cache dir with alpha preservation enabled. Any exception returns null,
     * and the caller treats null the same as an empty list.
     */
    private List<File> compressWithLuban(List<String> imagePaths) {
        try {
            return Luban.with(this)
                    .load(imagePaths)
                    .setFocusAlpha(true)
                    .setTargetDir(CacheDirUtil.getCacheDir())
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks for confirmation using the current toolbar title. Yes shows progressDialog and
     * processes every file on the IO thread, while No returns false and leaves the screen as it
     * is. After the worker finishes, the screen always moves on to the result screen, even when no
     * outputs were produced.
     */
    private void showConfirmAndProcess() {
        new ConfirmDialog().showConfirmDialog(this,
                String.format(getString(R.string.input_batch_process_confirm), toolbar.getTitle().toString()), getString(R.string.yes), getString(R.string.cancel),
                new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        progressDialog.show();
                        ThreadManager.getIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Totals in bytes passed to the result screen. Each branch decides
                                // which files count; in the per-file branches a file whose load
                                // throws adds nothing to either total.
                                long beforeCompressSize = 0; // 保存操作之前所有文件大小
                                long afterCompressSize = 0; // 保存操作之后所有文件大小
                                switch (batchAction) {
                                    case "TYPE_IMAGE_QUICK_COMPRESS":
                                        List<String> filePaths = new ArrayList<>();
                                        for (int i = 0; i < mediaFiles.size(); i++) {
                                            // Source sizes are summed before compressing, so if
                                            // Luban fails the before total is kept while the after
                                            // total stays 0.
                                            beforeCompressSize += new File(mediaFiles.get(i).getPath()).length();
                                            filePaths.add(mediaFiles.get(i).getPath());
                                        }
                                        // 调用luban压缩
                                        List<File> imageCompressResult = compressWithLuban(filePaths);
                                        if (imageCompressResult != null && !imageCompressResult.isEmpty()) {
                                            // 重新命名保存
                                            String prefixName = FileUtil.generateFileName();
                                            for (int j = 0; j < imageCompressResult.size(); j++) {
                                                // All outputs share one generated prefix plus an
                                                // index and always get ".jpg", whatever Luban wrote.
                                                // Example: prefix P with two results gives P(0).jpg
                                                // and P(1).jpg.
                                                String finalPath = StoragePaths.getImageDir() + File.separator + prefixName + "(" + j + ")" + ".jpg";
                                                // Luban's results sit in the cache dir; copying them
                                                // to the image directory gives the stable paths that
                                                // are scanned and shown later.
                                                FileUtil.copyFile(new File(imageCompressResult.get(j).getAbsolutePath()), new File(finalPath));
                                                afterCompressSize += new File(finalPath).length();
                                                resultPaths.add(finalPath);
                                            }
                                        }
                                        break;
                                    case "TYPE_IMAGE_ROTATE":
                                    case "TYPE_IMAGE_MIRROR":
                                    case "TYPE_IMAGE_OLDER":
                                        for (int i = 0; i < mediaFiles.size(); i++) {
                                            String path = mediaFiles.get(i).getPath();
                                            try {
                                                Bitmap bitmap = ImageUtil.getBitmap(ImageBatchActionActivity.this, path);

                                                // 创建一个变换矩阵
                                                Matrix matrix = new Matrix();
                                                Bitmap result;
                                                // 30 applies only to the older effect; mirror and
                                                // rotate raise it to 100 below.
                                                int quality = 30;
                                                if (batchAction.equals("TYPE_IMAGE_MIRROR")) {
                                                    // 水平翻转
                                                    matrix.postScale(-1f, 1f);
                                                    // A scale of -1 on x flips left to right;
                                                    // createBitmap applies the matrix with filtering and
                                                    // returns a new bitmap of the mirrored pixels.
                                                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                    quality = 100;
                                                } else if (batchAction.equals("TYPE_IMAGE_ROTATE")) {
                                                    matrix.postRotate(rotateAngle);
                                                    // For 90 or 270 degrees the new bitmap has width and
                                                    // height swapped, because createBitmap sizes it to
                                                    // the transformed bounds.
                                                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                                    quality = 100;
                                                } else {
                                                    // TYPE_IMAGE_OLDER 图片怀旧
                                                    result = BitmapUtil.doOldEffect(bitmap);
                                                }

                                                String newPath;
                                                // PNG sources stay PNG, and everything else is
                                                // written as JPEG with a ".jpeg" extension.
                                                // FileUtil.generateFileName() is called per file
                                                // here, with the index appended as well.
                                                if (MediaFileUtil.isPngFile(path)) {
                                                    newPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName()
                                                            + "(" + i + ")" + ".png";
                                                    BitmapUtil.saveBitmapFile(result, newPath, Bitmap.CompressFormat.PNG, quality);
                                                } else {
                                                    newPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName()
                                                            + "(" + i + ")" + ".jpeg";
                                                    BitmapUtil.saveBitmapFile(result, newPath, Bitmap.CompressFormat.JPEG, quality);
                                                }
                                                resultPaths.add(newPath);
                                                // Sizes are added only after the save line returns,
                                                // so a file whose load throws is skipped in both
                                                // totals and in resultPaths.
                                                beforeCompressSize += new File(path).length();
                                                afterCompressSize += new File(newPath).length();
                                            } catch (ExecutionException | InterruptedException e) {
                                                e.printStackTrace();
                                                // A failed load logs the error and dismisses
                                                // LoadingDialog, then the loop continues with the
                                                // next file.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.dismissLoading();
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                    case "TYPE_IMAGE_FORMAT_CONVERT":
                                        // One prefix for the whole batch, with the index telling
                                        // files apart, e.g. P(0).webp, P(1).webp.
                                        String prefixName = null;
                                        try {
                                            prefixName = FileUtil.generateFileName();
                                            for (int i = 0; i < mediaFiles.size(); i++) {
                                                String finalPath;
                                                if (outputFormat == Bitmap.CompressFormat.JPEG) {
                                                    finalPath = StoragePaths.getImageDir() + "/" + prefixName + "(" + i + ")" + ".jpg";
                                                } else if (outputFormat == Bitmap.CompressFormat.PNG) {
                                                    finalPath = StoragePaths.getImageDir() + "/" + prefixName + "(" + i + ")" + ".png";
                                                } else {
                                                    finalPath = StoragePaths.getImageDir() + "/" + prefixName + "(" + i + ")" + ".webp";
                                                }
                                                Bitmap bitmap = ImageUtil.getBitmap(ImageBatchActionActivity.this, mediaFiles.get(i).getPath());
                                                // This total uses the MediaFile's recorded size
                                                // rather than reading the file length on disk as the
                                                // other branches do.
                                                beforeCompressSize += mediaFiles.get(i).getSize();
                                                // Quality 90 is passed for every format; the path is
                                                // kept and counted only when saveBitmapFile returns
                                                // true.
                                                if (BitmapUtil.saveBitmapFile(bitmap, finalPath, outputFormat, 90)) {
                                                    resultPaths.add(finalPath);
                                                    afterCompressSize += new File(finalPath).length();
                                                }
                                            }
                                        } catch (Exception | Error e) {
                                            LoadingDialog.dismissLoading();
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "TYPE_IMAGE_INVERSE":
                                        for (int i = 0; i < mediaFiles.size(); i++) {
                                            String path = mediaFiles.get(i).getPath();
                                            try {
                                                Bitmap inverseColor = BitmapUtil.invertColor(ImageUtil.getBitmap(ImageBatchActionActivity.this, path));
                                                // Inverted images are always saved as JPEG at
                                                // quality 100, whatever the source format.
                                                String newPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + "(" + i + ")" + ".jpeg";
                                                BitmapUtil.saveBitmapFile(inverseColor, newPath, Bitmap.CompressFormat.JPEG, 100);
                                                resultPaths.add(newPath);
                                                beforeCompressSize += new File(path).length();
                                                afterCompressSize += new File(newPath).length();
                                            } catch (ExecutionException | InterruptedException e) {
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.dismissLoading();
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                    case "TYPE_IMAGE_SKETCH":
                                        for (int i = 0; i < mediaFiles.size(); i++) {
                                            String path = mediaFiles.get(i).getPath();
                                            try {
                                                Bitmap bitmap = ImageUtil.getBitmap(ImageBatchActionActivity.this, path);
                                                // The two 20 arguments are passed through unchanged
                                                // to BitmapUtil.convertToSketch.
                                                bitmap = BitmapUtil.convertToSketch(bitmap, 20, 20);
                                                String newPath;
                                                // As with the older effect, PNG sources stay PNG
                                                // (quality 90) and others become JPEG (quality 100).
                                                if (MediaFileUtil.isPngFile(path)) {
                                                    newPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + "(" + i + ")" + ".png";
                                                    BitmapUtil.saveBitmapFile(bitmap, newPath, Bitmap.CompressFormat.PNG, 90);
                                                } else {
                                                    newPath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + "(" + i + ")" + ".jpeg";
                                                    BitmapUtil.saveBitmapFile(bitmap, newPath, Bitmap.CompressFormat.JPEG, 100);
                                                }
                                                resultPaths.add(newPath);
                                                beforeCompressSize += new File(path).length();
                                                afterCompressSize += new File(newPath).length();
                                            } catch (ExecutionException | InterruptedException e) {
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.dismissLoading();
                                                    }
                                                });
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The totals were reassigned in the switch, so they are copied
                                // into locals that are never reassigned for the anonymous Runnable
                                // to capture.
                                long finalBeforeCompressSize = beforeCompressSize;
                                long finalAfterCompressSize = afterCompressSize;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        EventBus.getDefault().post(new ShowToastEvent(getString(R.string.batch_process_tips)));
                                        // Scanning makes the new files visible to the gallery
                                        // before the result screen lists them; with no outputs the
                                        // result screen shows an error and closes.
                                        MediaFileUtil.scanFiles(ImageBatchActionActivity.this, resultPaths.toArray(new String[0]), null);
                                        // 跳转到结果页面
                                        ImageBatchActionResultActivity.start(ImageBatchActionActivity.this, resultPaths, finalBeforeCompressSize, finalAfterCompressSize);
                                        finish();
                                    }
                                });
                            }
                        });
                        return false;
                    }
                },
                new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                }
        );
    }

}
