/*
 * Lets the user paint mosaic over one image and export it. initData takes the first entry of the
 * IMAGE_LIST JSON extra and decodes it on the IO thread. It saves a JPEG copy to the cache
 * directory and gives that copy to MosaicView on the UI thread. The radio buttons, two seek bars
 * and five bottom items set the view's mode, widths and effect, and selectEffect keeps the
 * highlighted item and the view's effect in step. The done menu item offers a save-or-share choice
 * and starts ExportMosaicTask, whose result comes back through ShareResultTask and
 * ShareDialogTask.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.view.mosaic.MosaicView;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import listener.ChoiceListener;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import util.CacheDirUtil;
import util.FileUtil;

import top.tordedor.foundation.R;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;

public class ImageAiOcrMosaicActivity extends DdpActivity {

    /**
     * Package-private because ExportMosaicTask reads it from the IO thread to save the edited
     * image.
     */
    MosaicView mosaicView;

    /**
     * 源路径
     */
    private String sourcePath;

    /**
     * 源图
     */
    private Bitmap sourceBitmap;

    private LinearLayout undoLayout;
    private LinearLayout eraseLayout;
    private LinearLayout gridLayout;
    private LinearLayout blurLayout;
    private LinearLayout customLayout;

    private ImageView undoIcon;
    private ImageView eraseIcon;
    private ImageView gridIcon;
    private ImageView blurIcon;
    private ImageView customIcon;

    private TextView undoLabel;
    private TextView eraseLabel;
    private TextView gridLabel;
    private TextView blurLabel;
    private TextView customLabel;

    /**
     * Filled in initView in a fixed order (undo, erase, grid, blur, custom), so a position in this
     * list is the same number that selectEffect and effectIndex use; the same holds for labelList.
     */
    private List<ImageView> iconList = new ArrayList<>();
    private List<TextView> labelList = new ArrayList<>();

    /**
     * Position of the highlighted item in iconList; the click handlers only ever set 2, 3 or 4,
     * and the starting value 3 shows the blur item as selected.
     */
    private int effectIndex = 3;

    @Override
    protected int bindLayout() {
        return 2131492941;
    }

    @Override
    protected void initData() {
        // With no IMAGE_LIST extra nothing is loaded and the screen stays open without a source;
        // an extra that parses to null or an empty list finishes the activity instead.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            String str = getIntent().getStringExtra("IMAGE_LIST");
            List<MediaFile> list = GsonUtil.gsonToList(str, MediaFile.class);
            if (list == null || list.isEmpty()) {
                finish();
                return;
            }
            // Only the first file is edited; any further entries in the list are ignored.
            sourcePath = list.get(0).getPath();
            LoadingDialog2.show(this, 2131820802);
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Assigned on the IO thread; until it is set, selectEffect skips all view
                        // calls, so effect choices made before loading ends only change the
                        // highlight.
                        sourceBitmap = ImageUtil.getBitmap(ImageAiOcrMosaicActivity.this, sourcePath, 1600, 1600);
                        // The view is given this re-encoded copy in the cache directory rather
                        // than sourcePath, and the generated name means each load writes a new
                        // file.
                        final String savePath = CacheDirUtil.getCacheDir() + "/" + FileUtil.generateFileName() + ".jpg";
                        BitmapUtil.saveBitmapFile(sourceBitmap, savePath, Bitmap.CompressFormat.JPEG, 100);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                mosaicView.setSrcPath(savePath);
                            }
                        });

                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Without a source image there is nothing to edit, so the screen closes.
                                LoadingDialog.dismissLoading();
                                finish();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {

        // @formatter:off
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131821081));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mosaicView = findViewById(R.id.image_mosaic);
        // Grid mode matches the rb_block button; the radio listener only switches between PATH and
        // GRID, and any other id leaves the mode as it is.
        mosaicView.setMode(MosaicView.Mode.GRID); //设置初始模式
        RadioGroup radioGroup = findViewById(R.id.rg_style); //模式选择
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if(id == R.id.rb_pen) { //画笔模式
                    mosaicView.setMode(MosaicView.Mode.PATH);

                } else if(id == R.id.rb_block) { //网格模式
                    mosaicView.setMode(MosaicView.Mode.GRID);
                }
            }
        });

        DiscreteSeekBar pathWidthBar = findViewById(R.id.seek_path_width); //调节画笔宽度
        pathWidthBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // After each width change, selectEffect applies the highlighted effect again; with
                // effectIndex 3, for example, BLUR is set again.
                mosaicView.setPathWidth(value);
                selectEffect(effectIndex);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // GRID and BLUR are set first, and the selectEffect call after them sets the
                // user's effect once sourceBitmap is loaded; before that, BLUR from this handler
                // is the last effect set.
                mosaicView.setEffect(MosaicView.Effect.GRID);
                mosaicView.setEffect(MosaicView.Effect.BLUR);
                selectEffect(effectIndex);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        DiscreteSeekBar gridWidthBar = findViewById(R.id.seek_grid_width); //调节网格宽度
        gridWidthBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                mosaicView.setGridWidth(value);
                selectEffect(effectIndex);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Same pattern as the brush bar but with CUSTOM_IMAGE also set, so until
                // sourceBitmap exists CUSTOM_IMAGE is the effect left on the view.
                mosaicView.setEffect(MosaicView.Effect.GRID);
                mosaicView.setEffect(MosaicView.Effect.BLUR);
                mosaicView.setEffect(MosaicView.Effect.CUSTOM_IMAGE);
                selectEffect(effectIndex);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });


        undoLayout = findViewById(R.id.undo_layout);
        eraseLayout = findViewById(R.id.erase_layout);
        gridLayout = findViewById(R.id.grid_layout);
        blurLayout = findViewById(R.id.blur_layout);
        customLayout = findViewById(R.id.custom_layout);

        undoIcon = findViewById(R.id.undo_icon);
        eraseIcon = findViewById(R.id.erase_icon);
        gridIcon = findViewById(R.id.grid_icon);
        blurIcon = findViewById(R.id.blur_icon);
        customIcon = findViewById(R.id.custom_icon);

        iconList.add(undoIcon);
        iconList.add(eraseIcon);
        iconList.add(gridIcon);
        iconList.add(blurIcon);
        iconList.add(customIcon);

        undoLabel = findViewById(R.id.undo_label);
        eraseLabel = findViewById(R.id.erase_label);
        gridLabel = findViewById(R.id.grid_label);
        blurLabel = findViewById(R.id.blur_label);
        customLabel = findViewById(R.id.custom_label);

        labelList.add(undoLabel);
        labelList.add(eraseLabel);
        labelList.add(gridLabel);
        labelList.add(blurLabel);
        labelList.add(customLabel);


        // Undo and erase act on the view directly and leave effectIndex and the highlight
        // unchanged, unlike the three effect items.
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mosaicView.undo();
            }
        });

        eraseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // clear runs before setErase(false), in the same order as index 1 in selectEffect.
                mosaicView.clear();
                mosaicView.setErase(false);
            }
        });

        // Each effect item stores its list position in effectIndex before calling selectEffect, so
        // later seek-bar changes apply that same effect again.
        gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                effectIndex = 2;
                selectEffect(effectIndex);
            }
        });

        blurLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                effectIndex = 3;
                selectEffect(effectIndex);
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                effectIndex = 4;
                selectEffect(effectIndex);
            }
        });



        //设置初始值
        pathWidthBar.setProgress(22);
        gridWidthBar.setProgress(5);
        // Highlights the blur item at startup; while sourceBitmap is still null this call only
        // changes colors.
        selectEffect(effectIndex);

        // @formatter:on
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(2131558417, menu);

        return true;
    }

    @Override
    protected void onDestroy() {

        // The bitmap is recycled only if loading produced one that is not already recycled; the
        // reference is then cleared.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        // Clears the cache through CacheDirUtil, the same helper whose directory received the JPEG
        // copy in initData.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, a null one included, is reported as handled because the method always
        // returns true.
        if (item != null) {

            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_preview) {

            } else if (item.getItemId() == R.id.action_done) {

                // Three choices are shown; the listener maps the first to a plain save and the
                // second to a save followed by sharing, and the third starts no export.
                List<CharSequence> saveClass = Arrays.asList(getString(2131820835), getString(2131820839), getString(2131820837));
                DialogHelper.showListDialog(ImageAiOcrMosaicActivity.this, saveClass, new ChoiceListener() {
                    @Override
                    public void onChoice(String word, int index) {
                        if (index == 0) {
                            exportMosaic(false);
                        } else if (index == 1) {
                            exportMosaic(true);
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Tints the icon at index with the accent color and the others black, colors the labels the
     * same way, then runs that index's action on the view only once sourceBitmap has loaded.
     * Example: index 4 makes the custom item accent, decodes a bundled bitmap, hands it to the
     * view and sets CUSTOM_IMAGE.
     */
    private void selectEffect(int index) {

        for (int i = 0; i < iconList.size(); i++) {
            Drawable drawable = iconList.get(i).getDrawable();
            if (i != index) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.black));
            } else {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, com.king.app.dialog.R.color.colorAccent));
            }

            iconList.get(i).setImageDrawable(drawable);
        }

        for (int i = 0; i < labelList.size(); i++) {

            if (i != index) {
                labelList.get(i).setTextColor(Color.BLACK);
            } else {
                labelList.get(i).setTextColor(getResources().getColor(com.king.app.dialog.R.color.colorAccent));
            }
        }

        if (sourceBitmap != null) {
            // @formatter:off
            if (index == 0) {
                mosaicView.undo();
            } else if (index == 1) {
                mosaicView.clear();
                mosaicView.setErase(false);

            } else if (index == 2) {
                mosaicView.setEffect(MosaicView.Effect.GRID);

            } else if (index == 3) {
                mosaicView.setEffect(MosaicView.Effect.BLUR);

            } else if (index == 4) {
                // A new bitmap is decoded from resources each time index 4 is applied, including
                // on every seek-bar change while the custom item is selected.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 2131623949);
                mosaicView.setCustomMosaicImage(bitmap);
                mosaicView.setEffect(MosaicView.Effect.CUSTOM_IMAGE);

            }
            // @formatter:on
        }
    }

    /**
     * Shows the loading dialog and hands the save to ExportMosaicTask on the IO thread;
     * ShareResultTask dismisses the dialog afterwards. shared is true for the share option.
     */
    private void exportMosaic(final boolean shared) {

        LoadingDialog2.show(ImageAiOcrMosaicActivity.this, 2131820802);
        ThreadManager.getIO().execute(new ExportMosaicTask(ImageAiOcrMosaicActivity.this, shared));
    }

}
