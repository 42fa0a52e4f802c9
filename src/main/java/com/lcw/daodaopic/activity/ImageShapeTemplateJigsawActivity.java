/*
 * Shows the picked image in a two-column grid, one cell for each mask in MASKS. Tapping a cell
 * composes that mask over a square crop of the image and saves the result. Composing runs on an IO
 * thread. The result is then handed back to the UI thread, which either opens the saved-file
 * dialog or shows an error toast. path is set once in initData and read by compose. maskColor is
 * shared by the adapter's preview and the saved image, so both use the same tint.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageShapeTemplateJigsawAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import dialog.BaseDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;
import helper.ConfirmDialog;
import helper.StoragePaths;
import listener.OnDialogButtonListener;
import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Shape template jigsaw: the one picked image shown under each shape mask (white where the mask
 * is opaque, the image through its hole). Tapping a shape saves the image, cut to a square, with
 * that mask drawn over it in the tint colour.
 */
public class ImageShapeTemplateJigsawActivity extends DdpActivity {

    /** The shape masks, placeholder art: white with a transparent hole. */
    private static final List<Integer> MASKS = Arrays.asList(
            R.drawable.shape_mask_circle,
            R.drawable.shape_mask_rounded,
            R.drawable.shape_mask_diamond,
            R.drawable.shape_mask_heart);

    /** Largest side the picked image is decoded at. */
    private static final int MAX_SIZE = 1600;

    /**
     * From the "FILE_PATH" extra; initData closes the screen unless it names an existing file.
     */
    private String path;
    /** Tint of the masks, as the adapter draws them (its default, white). */
    private int maskColor = Color.WHITE;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageShapeTemplateJigsawActivity.class);
        intent.putExtra("FILE_PATH", path);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_shape_template_jigsaw;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.shape_template_jigsaw);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("FILE_PATH");
        // A missing extra or a path that is not a regular file ends the screen before the grid is
        // built.
        if (path == null || !new File(path).isFile()) {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.path_data_error));
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter gets the same MASKS list, so a grid position is also an index into MASKS.
        ImageShapeTemplateJigsawAdapter adapter = new ImageShapeTemplateJigsawAdapter(
                R.layout.item_image_shape_template_jigsaw, path, MASKS);
        // The preview uses the same tint that save applies, so the saved image matches what was
        // tapped.
        adapter.setColorFilter(maskColor);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                save(MASKS.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** Saves the image with the mask over it to the image folder, then shows the result. */
    private void save(int mask) {
        // mutate() gives this drawable its own state. Without it, the colour filter set next could
        // also change other drawables loaded from the same resource.
        final Drawable maskDrawable = ContextCompat.getDrawable(this, mask).mutate();
        // SRC_ATOP paints the tint only where the mask already has alpha, so the hole stays
        // transparent.
        maskDrawable.setColorFilter(new PorterDuffColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP));
        // The file name is generated on the UI thread before the work starts; both the IO task and
        // the result dialog use this same path.
        final String savePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
        LoadingDialog2.show(this, getString(R.string.saving));
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Decoding, drawing and writing all happen off the UI thread; only the boolean
                // result crosses back.
                final boolean saved = compose(maskDrawable, savePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        if (saved) {
                            showResult(savePath);
                        } else {
                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.jigsaw_failed));
                        }
                    }
                });
            }
        });
    }

    /** The picked image centre-cropped to a square with the mask drawn over it, saved as JPEG. */
    private boolean compose(Drawable mask, String savePath) {
        // The image is decoded with both sides bounded by MAX_SIZE; a null result means it could
        // not be read.
        Bitmap image = BitmapUtil.decodeBitmapFromFilePath(path, MAX_SIZE, MAX_SIZE);
        if (image == null) {
            return false;
        }
        // This is a centre crop. For a 1600x1200 image, side is 1200, left is (1600-1200)/2 = 200
        // and top is 0, so the middle 1200x1200 is kept.
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The white fill is only visible where the drawn image leaves gaps; JPEG keeps no alpha
        // anyway.
        canvas.drawColor(Color.WHITE);
        int left = (image.getWidth() - side) / 2;
        int top = (image.getHeight() - side) / 2;
        canvas.drawBitmap(image, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), null);
        // The mask is stretched to the full square before drawing, over the image.
        mask.setBounds(0, 0, side, side);
        mask.draw(canvas);
        return BitmapUtil.saveBitmapFile(out, savePath, Bitmap.CompressFormat.JPEG, 90);
    }

    /** The long jigsaw's result flow: the saved path and size, then the works record. */
    private void showResult(String savePath) {
        // The new file is added to the media scanner, so it shows up in galleries.
        MediaFileUtil.scanFiles(MApplication.getInstance(), new String[]{savePath}, null);
        new ConfirmDialog().show(this, String.format(getString(R.string.image_save_success_tips), savePath,
                FileUtil.formatFileSize(new File(savePath).length())), new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // The first button opens the works record screen.
                RecordActivity.startRecord(ImageShapeTemplateJigsawActivity.this);
                return false;
            }
        }, new OnDialogButtonListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                return false;
            }
        });
        // A toast about the works record is posted over EventBus, together with the dialog.
        EventBus.getDefault().post(new ShowToastEvent(getString(R.string.works_tips)));
    }
}
