/*
 * Builds a nine-cell grid editor from a list of media files passed as a JSON string extra, and
 * saves the result either as snapshots of the cells or through a background split task. start
 * serialises the list, initData parses it into mediaFiles and pads it, and initView wires the
 * three-column grid, drag reordering and the paint colour and alpha controls, all of which feed
 * state into the shared adapter. Saving reads either the adapter's paint settings or the rendered
 * cell views, does the file work on the IO thread, and returns to the UI thread to show dialogs.
 * onDestroy clears the cache directory.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WechatSplitImageAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.view.WechatImageView;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.WaitDialog;

import callback.ActionCallback;
import callback.JigsawCallback;

import ad.AdLoader;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import task.ImageSplitTask;

import util.CacheDirUtil;
import util.EventTracker;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.minetsh.imaging.view.IMGColorGroup;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.view.PressedTextView;

public class ImageWechatSplitActivity extends DdpActivity {

    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter in initView and to ImageSplitTask; once initData has
     * received any image it holds at least nine entries.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();
    private WechatSplitImageAdapter adapter;
    /**
     * One dialog helper reused by both save paths to show the stored-image prompt.
     */
    private ConfirmDialog dialogHelper = new ConfirmDialog();
    /**
     * Preset colour radio group, assigned in initView and cleared whenever a custom colour is
     * chosen so no preset stays selected.
     */
    private IMGColorGroup colorGroup;

    /**
     * Encodes the list with Gson under the IMAGE_LIST key; initData finishes the activity when
     * this extra is empty.
     */
    public static void start(Activity activity, List<MediaFile> mediaFiles) {
        Intent intent = new Intent(activity, ImageWechatSplitActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(mediaFiles));
        activity.startActivity(intent);
    }

    // 保存格宫图片
    private void saveSplitImages() {
        // One base name shared by every output of a save, e.g. base X gives X_1.jpg, X_2.jpg and
        // so on.
        String imgName = FileUtil.generateFileName();
        List<Bitmap> bitmapList = new ArrayList<>();
        List<String> pathList = new ArrayList<>();

        // Counts only the item views currently attached to the layout manager, so the snapshots
        // follow child order and cover just the cells that are laid out; the bitmaps are taken
        // here on the UI thread, where views are drawn, before the work moves to the IO thread.
        int count = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getLayoutManager().getChildAt(i);
            WechatImageView imageView = view.findViewById(R.id.id_item_wechat_image_iv);
            // 生成图片bitmap
            Bitmap bitmap = BitmapUtil.loadBitmapFromView(imageView);
            bitmapList.add(bitmap);
        }
        // 开启线程来保存bitmap
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bitmapList.size(); i++) {
                    // 保存图片
                    String path = StoragePaths.getImageDir() + File.separator + imgName + "_" + (i + 1) + ".jpg";
                    Bitmap bitmap = bitmapList.get(i);
                    // Only successful writes go into pathList, so the media scan below includes
                    // only files that were actually written.
                    if (BitmapUtil.saveBitmapFile(bitmap, path, Bitmap.CompressFormat.JPEG, 90)) {
                        pathList.add(path);
                    }
                }
                // 通知系统相册刷新
                MediaFileUtil.scanFiles(ImageWechatSplitActivity.this, pathList.toArray(new String[0]), null);
                // Dialogs must be shown on the UI thread, so the result prompt is posted back from
                // the IO worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        // The prompt's button leads to RecordActivity; no second listener is
                        // given.
                        dialogHelper.show(ImageWechatSplitActivity.this, getString(R.string.image_store_tips), new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                RecordActivity.startRecord(ImageWechatSplitActivity.this);
                                return false;
                            }
                        }, null);
                    }
                });
            }
        });
    }

    private void showSaveOptions() {
        // Position 0 saves snapshots of the cells and position 1 needs login and VIP status before
        // the split task runs.
        List<CharSequence> items = Arrays.asList(getString(R.string.export_save),
                getString(R.string.export_save_vip), getString(R.string.export_share));
        DialogHelper.showListDialog(this, items, new ChoiceListener() {
            @Override
            public void onChoice(String text, int position) {
                switch (position) {
                    case 0:
                        // 保存
                        saveSplitImages();
                        break;
                    case 1:
                        // Vip保存
                        if (!UserManager.isLoggedIn()) {
                            LoginActivity.start(ImageWechatSplitActivity.this);
                            return;
                        }
                        if (UserManager.isVip()) {
                            processSplitImages();
                        } else {
                            OpenVipActivity.start(ImageWechatSplitActivity.this);
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.only_vip_section_save));
                        }
                        break;
                }
            }
        });
    }

    private void processSplitImages() {
        // The split work starts only from the loader's onAction callback, so nothing runs until
        // that callback fires.
        new AdLoader().load(new ActionCallback() {
            @Override
            public void onAction() {
                WaitDialog.show(ImageWechatSplitActivity.this, getString(R.string.process_image));
                // Alpha and colour are read as ints on the UI thread before the task is queued, so
                // later slider or colour changes do not affect a task already started.
                int paintAlpha = adapter.getPaintAlpha();
                int paintColor = adapter.getPaintColor();
                // ImageSplitTask receives the mediaFiles list, the captured paint settings and a
                // callback whose result methods post their UI work back to the main thread.
                ThreadManager.getIO().execute(new ImageSplitTask(ImageWechatSplitActivity.this, paintAlpha, paintColor, mediaFiles, new JigsawCallback() {
                    @Override
                    public void onSuccess(String path) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                dialogHelper.show(ImageWechatSplitActivity.this, getString(R.string.image_store_tips), new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(ImageWechatSplitActivity.this);
                                        return false;
                                    }
                                }, null);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissLoading();
                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.failed_operate));
                            }
                        });
                    }

                    @Override
                    public void onProgress(int percent) {

                    }
                }));
            }
        });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // An absent or empty IMAGE_LIST extra shows an error and finishes the activity before any
        // parsing.
        if (TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.enter_image_split));
            finish();
            return;
        }

        // A null or empty parse result leaves mediaFiles untouched and skips the refresh.
        List<MediaFile> images = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
        if (images != null && !images.isEmpty()) {
            mediaFiles.clear();
            mediaFiles.addAll(images);
            // 不足九张时用最后一张补齐
            if (!mediaFiles.isEmpty() && mediaFiles.size() < 9) {
                while (mediaFiles.size() < 9) {
                    mediaFiles.add(mediaFiles.get(mediaFiles.size() - 1));
                }
            }
            // adapter is only assigned in initView, so this refresh relies on initView having run
            // before initData.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        toolbar.setTitle(R.string.title_wechat_split);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PressedTextView copyText = findViewById(R.id.gzh_text);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever text the gzh_text view currently shows.
                ClipBoardUtil.copyTextOnClipBoard(ImageWechatSplitActivity.this, copyText.getText().toString());
                ToastUtil.show(MApplication.getInstance(), getString(R.string.copy_clipboard));
            }
        });

        recyclerView = findViewById(R.id.id_main_recyclerview);
        recyclerView.setNestedScrollingEnabled(false);
        // Three columns, so the nine padded items form a three-by-three grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new WechatSplitImageAdapter(R.layout.adapter_item_wechat_image, mediaFiles);
        recyclerView.setAdapter(adapter);

        // 拖动排序，和滑动
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setToggleDragOnLongPress(false);
        adapter.enableDragItem(itemTouchHelper, R.id.id_item_wechat_image_iv, true);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Every cell is rebound once a drag ends so each item redraws in its final
                // position.
                adapter.notifyDataSetChanged();
            }
        });

        // 选择画笔样式
        findViewById(R.id.id_paint_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CharSequence> items = Arrays.asList(getString(R.string.paint_color),
                        getString(R.string.paint_input_color));
                DialogHelper.showListDialog(ImageWechatSplitActivity.this, getString(R.string.paint_title), items, new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int position) {
                        switch (position) {
                            case 0:
                                // Option 0 opens a colour picker that starts at white with its
                                // alpha control turned off.
                                new top.defaults.colorpicker.ColorPickerPopup.Builder(ImageWechatSplitActivity.this)
                                        .initialColor(Color.WHITE)
                                        .enableBrightness(true)
                                        .enableAlpha(false)
                                        .okTitle(getString(R.string.confirm))
                                        .cancelTitle(getString(R.string.abort))
                                        .showIndicator(true)
                                        .showValue(false)
                                        .build()
                                        .show(recyclerView, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                            @Override
                                            public void onColorPicked(int color) {
                                                // clearCheck may fire the group's change listener,
                                                // which sets the adapter colour from the now-empty
                                                // group, so setPaintColor has to come after it for
                                                // the picked colour to win.
                                                colorGroup.clearCheck();
                                                adapter.setPaintColor(color);
                                            }
                                        });
                                break;
                            case 1:
                                InputDialog.show(ImageWechatSplitActivity.this, getString(R.string.paint_input_color), getString(R.string.paint_input_color_tips), getString(R.string.confirm), getString(R.string.abort))
                                        .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputText) {
                                                // Empty input returns false without touching the
                                                // colour; text without a leading # is rejected
                                                // before parsing, e.g. FF0000 stops here while
                                                // #FF0000 reaches Color.parseColor.
                                                if (!TextUtils.isEmpty(inputText)) {
                                                    if (!inputText.startsWith("#")) {
                                                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.invalid_color));
                                                        return true;
                                                    }
                                                    // Color.parseColor throws IllegalArgumentException
                                                    // for malformed values such as #12; clearCheck runs
                                                    // first, so the preset selection is already cleared
                                                    // when that error toast appears.
                                                    try {
                                                        colorGroup.clearCheck();
                                                        adapter.setPaintColor(Color.parseColor(inputText));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.invalid_color));
                                                        return true;
                                                    }
                                                }
                                                return false;
                                            }
                                        });

                                break;
                        }
                    }
                });

            }
        });

        colorGroup = findViewById(R.id.id_color_group);

        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any preset change pushes that preset's colour into the adapter, including the
                // change caused by clearCheck.
                adapter.setPaintColor(colorGroup.getCheckColor());
            }
        });

        DiscreteSeekBar alphaSeekbar = findViewById(R.id.id_alpha_seekbar);
        alphaSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Alpha is applied only when the thumb is released, not on every progress step, so
                // one drag gives one adapter update.
                int progress = seekBar.getProgress();
                adapter.setPaintAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Starting alpha of 50 is set in code, independent of the seekbar's own initial position.
        adapter.setPaintAlpha(50);

        // 事件统计
        EventTracker.trackEvent(EventTracker.WECHAT_SPLIT);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the cache directory before the base class teardown.
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back and action_save opens the save options; true is returned for every item,
        // handled or not, so none reach the base class.
        if (item != null) {
            int itemId = item.getItemId();
            //返回
            if (itemId == android.R.id.home) {
                onBackPressed();
            } else if (itemId == R.id.action_save) {
                // 保存
                showSaveOptions();
            }
        }
        return true;
    }

}
