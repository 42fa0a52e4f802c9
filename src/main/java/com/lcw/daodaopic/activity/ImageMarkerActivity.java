/*
 * Opens an image in an editor view and turns the toolbar callbacks into calls on imgView: adding
 * text, setting the pen colour, clipping, rotating, switching modes and undoing. getBitmap reads
 * the FILE_PATH and REQUEST_TYPE extras when the base class asks for the source image. onDoneClick
 * saves the edited bitmap as a JPEG to IMAGE_SAVE_PATH on an IO thread, then goes back to the UI
 * thread to dismiss the loading dialog and scan the file. After that it either offers to shoot the
 * next picture or posts an ImageSelectedEvent and finishes. requestType is stored in getBitmap and
 * read only in the save callback, so the event branch depends on getBitmap having run first.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorInt;

import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import event.ImageSelectedEvent;

import l4.EditItem;
import l4.EditMode;

import me.minetsh.imaging.IMGEditBaseActivity;

import helper.ConfirmDialog;

import listener.OnDialogButtonListener;

import org.greenrobot.eventbus.EventBus;

import util.MediaFileUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.ImageUtil;

public class ImageMarkerActivity extends IMGEditBaseActivity {

    /**
     * Holds the REQUEST_TYPE extra, set in getBitmap. When it is null or empty, a finished save
     * shows the next-picture confirm dialog. Otherwise the save posts an ImageSelectedEvent
     * carrying this value.
     */
    private String requestType;

    /**
     * Puts no REQUEST_TYPE extra, so requestType stays null and a successful save ends in the
     * confirm dialog rather than an event.
     */
    public static void start(Activity activity, String filePath, String saveImagePath) {
        Intent intent = new Intent(activity, ImageMarkerActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("IMAGE_SAVE_PATH", saveImagePath);
        activity.startActivity(intent);
    }

    /**
     * The type is echoed back in the ImageSelectedEvent that a successful save posts, which then
     * closes this screen.
     */
    public static void startWithType(Activity activity, String filePath, String saveImagePath, String type) {
        Intent intent = new Intent(activity, ImageMarkerActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("IMAGE_SAVE_PATH", saveImagePath);
        intent.putExtra("REQUEST_TYPE", type);
        activity.startActivity(intent);
    }


    /**
     * Returns null when there is no intent, no FILE_PATH extra, or the load fails. Those three
     * failures are caught here and only logged.
     */
    @Override
    public Bitmap getBitmap() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // Read before the path check, so requestType is set even when FILE_PATH is missing and
        // null is returned.
        requestType = intent.getStringExtra("REQUEST_TYPE");
        String path = intent.getStringExtra("FILE_PATH");
        if (path == null) {
            return null;
        }

        Bitmap bitmap=null;
        try {
            bitmap = ImageUtil.getBitmap(ImageMarkerActivity.this,path);
        } catch (ExecutionException | InterruptedException | OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public void onText(EditItem editItem) {
        imgView.addText(editItem);
    }

    @Override
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onCancelClipClick() {
        imgView.cancelClip();
        // setOpDisplay receives OP_CLIP while the mode is CLIP and OP_NORMAL otherwise.
        setOpDisplay(imgView.getMode() == EditMode.CLIP ? OP_CLIP : OP_NORMAL);
    }

    @Override
    public void onColorChanged(@ColorInt int color) {
        imgView.setPenColor(color);
    }

    @Override
    public void onCreated() {
    }

    @Override
    public void onDoneClick() {

        // The saving dialog is shown before the checks below. An empty save path or a null bitmap
        // returns without dismissing it.
        LoadingDialog2.show(this,getString(R.string.saving));
        String imageSavePath = getIntent().getStringExtra("IMAGE_SAVE_PATH");
        if (TextUtils.isEmpty(imageSavePath)) {
            return;
        }

        // The bitmap is taken on the UI thread and captured by the IO task, so later edits do not
        // affect what gets written.
        Bitmap bitmap = imgView.saveBitmap();
        if (bitmap == null) {
            return;
        }
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imageSavePath);
                    // Quality 90 JPEG. The boolean returned by compress is not checked, so the
                    // success path runs whenever the stream opened.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ImageMarkerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                    return;
                } finally {
                    // The finally block closes the stream on both the success and
                    // FileNotFoundException paths. A close failure is only logged.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // This runs only when the output file could be opened above.
                ImageMarkerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        MediaFileUtil.scanFiles(MApplication.getInstance(),
                                new String[]{imageSavePath}, null);
                        if (TextUtils.isEmpty(requestType)) {
                            ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.show(ImageMarkerActivity.this, getString(R.string.shot_next_pic), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    RecordActivity.startRecord(ImageMarkerActivity.this);
                                    return false;
                                }
                            }, new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            });
                        } else {
                            // The event holds requestType and a one-element list built from the
                            // saved file path, for a listener elsewhere in the app.
                            EventBus.getDefault().post(new ImageSelectedEvent(
                                    requestType, Arrays.asList(MediaFileUtil.fromPath(imageSavePath))));
                            finish();
                        }
                    }
                });
            }
        });

    }

    /**
     * Applies the clip, then picks the operation panel from the mode imgView reports afterwards,
     * the same way onCancelClipClick does.
     */
    @Override
    public void onDoneClipClick() {
        imgView.doClip();
        setOpDisplay(imgView.getMode() == EditMode.CLIP ? OP_CLIP : OP_NORMAL);
    }

    @Override
    public void onModeClick(EditMode editMode) {
        // Choosing the mode that is already active toggles it off. For example, tapping DOODLE
        // while in DOODLE sets NONE.
        if (imgView.getMode() == editMode) {
            editMode = EditMode.NONE;
        }
        imgView.setMode(editMode);
        updateModeUI();
        // Only entering CLIP calls setOpDisplay(OP_CLIP) here. Other modes leave that call alone.
        if (editMode == EditMode.CLIP) {
            setOpDisplay(OP_CLIP);
        }
    }

    @Override
    public void onResetClipClick() {
        imgView.resetClip();
    }

    @Override
    public void onRotateClipClick() {
        imgView.doRotate();
    }

    @Override
    public void onUndoClick() {
        EditMode editMode = imgView.getMode();
        // ARROW shares the doodle undo stack. Any other mode, such as NONE or CLIP, makes this a
        // no-op.
        if (editMode == EditMode.DOODLE) {
            imgView.undoDoodle();
        } else if (editMode == EditMode.MOSAIC) {
            imgView.undoMosaic();
        } else if (editMode == EditMode.ARROW) {
            imgView.undoDoodle();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog. Only the ok button listener closes the screen.
        AlertDialogBuilder.show(this, getString(R.string.dialog_warm_hint), getString(R.string.quit_edit), getString(R.string.retry_edit), getString(R.string.save)).setOnOkButtonClickListener(new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                finish();
                return false;
            }
        });
    }

}
