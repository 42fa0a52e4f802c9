/*
 * Lets the user edit a vertical column of image slots shown in a RecyclerView, along with the gap
 * between slots, their background colour and a height ratio mode. Every change is broadcast as an
 * ImageSplitEvent on the default EventBus. The slot paths live in filePathList, which the adapter
 * renders directly, so each edit changes that list in place and then calls notifyDataSetChanged;
 * empty slots hold the literal "+". initData reads the starting state from Intent extras and uses
 * the seek bar and adapter created in initView, so initView must run first. Picking or cropping a
 * slot returns later as an ImageSelectedEvent, which writes the new path into the slot remembered
 * in clickedPosition.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageSplitExpandAdapter;
import com.lcw.daodaopic.entity.ImageSplitExpandEntity;
import com.lcw.daodaopic.entity.MediaFile;
import com.yalantis.ucrop.UCrop;

import listener.ChoiceListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.InputDialog;

import callback.ActionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.AdLoader;

import event.ImageSelectedEvent;
import event.ImageSplitEvent;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ActivityConfig;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.CacheDirUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.defaults.colorpicker.ColorPickerPopup;

import top.tordedor.foundation.utils.GsonUtil;

public class ImageSplitExpandActivity extends DdpActivity {

    private RecyclerView recyclerView;
    private ImageSplitExpandAdapter adapter;
    /**
     * index is only read from the Intent and echoed back in every ImageSplitEvent. clickedPosition
     * is the slot the next ImageSelectedEvent overwrites, so it must be set before the picker or
     * cropper opens. borderWidth and bgColor mirror the seek bar and the current background
     * colour.
     */
    private int index, clickedPosition, borderWidth, bgColor;
    private IMGColorGroup colorGroup;
    private DiscreteSeekBar borderSeekBar;
    private LinearLayout layoutFirst, layoutSecond;
    private RadioGroup modeGroup;
    /**
     * Built from the Intent JSON in initData. It stays null when the extra is missing, fails to
     * parse or holds an empty list. The seek bar, ratio and colour handlers post this object.
     */
    private ImageSplitExpandEntity splitData;
    private int ratioType = 0;
    /**
     * The adapter is built on this same list instance, and initData also points splitData at it.
     * The click and menu code tell apart exactly three entries from any other count, where five is
     * the count after the side boxes are added.
     */
    private List<String> filePathList = new ArrayList<>();

    /**
     * Offers album, crop and delete for the slot at position; code is the index in that array
     * order. Callers store position in clickedPosition first, because album and crop results come
     * back later through onImageSelectedEvent, which only knows clickedPosition.
     */
    private void showImageOptions(int position) {

        DialogHelper.showListDialog(ImageSplitExpandActivity.this, getString(R.string.select_option), new String[]{getString(R.string.album), getString(R.string.crop), getString(R.string.delete)}, new ChoiceListener() {
            @Override
            public void onChoice(String text, int code) {
                switch (code) {
                    case 0:
                        // The picker's result is expected as an ImageSelectedEvent tagged with
                        // this type string, which onImageSelectedEvent accepts.
                        MediaPickerActivity.start(ImageSplitExpandActivity.this, 0, "TYPE_IMAGE_SPILT_EXPAND", 1);
                        break;
                    case 1:
                        String filePath = filePathList.get(position);
                        // A "+" slot has no file to crop, so the user is asked to add an image
                        // first.
                        if (!"+".equals(filePath)) {
                            //启动裁剪界面
                            Uri sourceUri = Uri.fromFile(new File(filePath));
                            // Each crop writes to a new PNG in the image cache dir, named by the
                            // current time in milliseconds, so crops made in different
                            // milliseconds do not overwrite each other.
                            Uri destinationUri = Uri.fromFile(new File(CacheDirUtil.getImageCacheDir() + "/" + System.currentTimeMillis() + ".png"));
                            UCrop.Options options = new UCrop.Options();
                            options.setCompressionQuality(100);
                            options.setFreeStyleCropEnabled(true);
                            options.setAllowedGestures(3, 2, 1);
                            UCrop uCrop = UCrop.of(sourceUri, destinationUri);
                            uCrop.withOptions(options);
                            // UCrop reports back through onActivityResult with UCrop.REQUEST_CROP.
                            uCrop.start(ImageSplitExpandActivity.this);
                        } else {
                            ToastUtil.show(MApplication.getInstance(), "请先添加图片");
                        }
                        break;
                    case 2:
                        // Deleting swaps the path for "+" instead of shrinking the list. This
                        // keeps the slot count and the indexes of the other slots unchanged, which
                        // the click and menu logic depend on.
                        filePathList.remove(position);
                        filePathList.add(position, "+");
                        // A fresh entity carrying the current ratioType and the shared list is
                        // posted here, not splitData.
                        ImageSplitExpandEntity data = new ImageSplitExpandEntity();
                        data.ratioType = ratioType;
                        data.filePathList = filePathList;
                        EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, data));
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Runs the AdLoader callback first, then starts the activity whose class name ActivityConfig
     * supplies, passing the arguments as extras that initData reads back. data travels as a Gson
     * JSON string. An empty class name, or one that cannot be loaded, only shows the
     * R.string.nothing toast.
     */
    public static void launch(final Activity context, final int index, final int borderWidth, final int bgColor, ImageSplitExpandEntity data) {

        new AdLoader().load(new ActionCallback() {
            @Override
            public void onAction() {
                try {
                    String className = ActivityConfig.getTargetClassName();
                    if (!TextUtils.isEmpty(className)) {
                        Intent intent = new Intent(context, Class.forName(className));
                        intent.putExtra("INDEX", index);
                        intent.putExtra("BG_COLOR", bgColor);
                        intent.putExtra("BORDER_WIDTH", borderWidth);
                        intent.putExtra("IMAGE_SPLITEXPAND_DATA", GsonUtil.beanToGson(data));
                        context.startActivity(intent);
                    } else {
                        ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.nothing));
                    }
                } catch (ClassNotFoundException e) {
                    ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.nothing));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each int extra defaults to 0 when absent. The seek bar and background are set before the
     * list is loaded. The adapter refresh, height mode and first event happen only when the
     * decoded list is non-empty.
     */
    @Override
    protected void initData() {
        index = getIntent().getIntExtra("INDEX", 0);
        bgColor = getIntent().getIntExtra("BG_COLOR", 0);
        borderWidth = getIntent().getIntExtra("BORDER_WIDTH", 0);
        borderSeekBar.setProgress(borderWidth);
        recyclerView.setBackgroundColor(bgColor);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_SPLITEXPAND_DATA"))) {
            splitData = GsonUtil.gsonToBean(getIntent().getStringExtra("IMAGE_SPLITEXPAND_DATA"), ImageSplitExpandEntity.class);
            if (splitData != null) {
                if (!splitData.filePathList.isEmpty()) {
                    filePathList.addAll(splitData.filePathList);
                    // Re-pointing splitData at filePathList makes it share the adapter's list
                    // instead of the parsed copy, so later in-place edits are seen through
                    // splitData.
                    splitData.filePathList = filePathList;
                    adapter.notifyDataSetChanged();
                    ratioType = splitData.ratioType;
                    adapter.setHeightMode(ratioType);
                    EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, splitData));
                }
            }
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_split_expand;
    }

    /**
     * Each control handler updates one field, applies it to the preview and posts an
     * ImageSplitEvent with the current index, border width, colour and data.
     */
    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image_split_expend);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        modeGroup = (RadioGroup) findViewById(R.id.mode_group);
        layoutFirst = (LinearLayout) findViewById(R.id.layout_first);
        layoutSecond = (LinearLayout) findViewById(R.id.layout_second);
        borderSeekBar = (DiscreteSeekBar) findViewById(R.id.border_seek);
        // The seek value becomes both the stored border width and the adapter's vertical gap
        // between items.
        borderSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                borderWidth = value;
                //设置图片间距
                adapter.setVerticalMargin(borderWidth);
                //通知主界面
                EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, splitData));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Only switches which of the two settings panels is visible; no field changes and no event
        // is posted.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.mode_unified:
                        layoutFirst.setVisibility(View.VISIBLE);
                        layoutSecond.setVisibility(View.GONE);
                        break;
                    case R.id.mode_separate:
                        layoutFirst.setVisibility(View.GONE);
                        layoutSecond.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        //切换图片比例
        ((RadioGroup) findViewById(R.id.rg_ratio)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each ratio radio button to a number from 0 to 6 for the adapter's height
                // mode. An unmatched id keeps the previous ratioType.
                switch (checkedId) {
                    case R.id.rb_ratio_type_5:
                        ratioType = 5;
                        break;
                    case R.id.rb_ratio_type_0:
                        ratioType = 0;
                        break;
                    case R.id.rb_ratio_type_2:
                        ratioType = 2;
                        break;
                    case R.id.rb_ratio_type_1:
                        ratioType = 1;
                        break;
                    case R.id.rb_ratio_type_4:
                        ratioType = 4;
                        break;
                    case R.id.rb_ratio_type_3:
                        ratioType = 3;
                        break;
                    case R.id.rb_ratio_type_6:
                        ratioType = 6;
                        break;
                }
                // Writes into splitData, the same entity the seek bar and colour handlers post,
                // before refreshing the adapter and posting.
                splitData.ratioType = ratioType;
                splitData.filePathList = filePathList;
                adapter.setHeightMode(ratioType);
                EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, splitData));
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // The column is fixed at 720 pixels wide, because LayoutParams width is given in pixels.
        para.width = 720;
        recyclerView.setLayoutParams(para);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ImageSplitExpandAdapter(R.layout.item_cropimage, filePathList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The middle slot is not clickable: index 1 when there are three slots, otherwise
                // index 2, which is the middle of five. For example, with ["+", a, b, c, "+"] a
                // tap on position 2 does nothing, while a tap on 0 opens the options for the left
                // box.
                if (filePathList.size() == 3) {
                    if (position != 1) {
                        clickedPosition = position;
                        showImageOptions(clickedPosition);
                    }

                } else {
                    if (position != 2) {
                        clickedPosition = position;
                        showImageOptions(clickedPosition);
                    }
                }
            }
        });
        colorGroup = (IMGColorGroup) findViewById(R.id.color_group);
        // When a preset swatch is checked, its colour becomes the background and is posted.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                bgColor = colorGroup.getCheckColor();
                recyclerView.setBackgroundColor(bgColor);
                EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, splitData));
            }
        });
        //其他颜色设置
        findViewById(R.id.color_customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choice 0 opens a colour picker popup and choice 1 asks for hex text; both apply
                // and post the colour the same way as a preset.
                DialogHelper.showListDialog(ImageSplitExpandActivity.this, getString(R.string.other_color),
                        Arrays.<CharSequence>asList(getString(R.string.color_picker), getString(R.string.hex_color)),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(String s, int which) {
                                switch (which) {
                                    case 0:
                                        new ColorPickerPopup.Builder(ImageSplitExpandActivity.this)
                                                .initialColor(-1)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(R.string.background_color))
                                                .cancelTitle(getString(R.string.done))
                                                .showIndicator(true)
                                                .showValue(false)
                                                .build()
                                                .show(recyclerView, new ColorPickerPopup.ColorPickerObserver() {
                                                    @Override
                                                    public void onColorPicked(int color) {
                                                        // Each colour reported by the picker is applied
                                                        // immediately.
                                                        bgColor = color;
                                                        recyclerView.setBackgroundColor(bgColor);
                                                        EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, splitData));
                                                    }
                                                });
                                        break;
                                    case 1:
                                        InputDialog inputDialog = InputDialog.show(ImageSplitExpandActivity.this, getString(R.string.hex_color), getString(R.string.example_hex), getString(R.string.background_color), getString(R.string.done));
                                        inputDialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog dialog, View cancel, String text) {
                                                // Empty text changes nothing and returns false. Text
                                                // without a leading "#" is rejected before parsing.
                                                // Otherwise Color.parseColor accepts #RRGGBB or
                                                // #AARRGGBB: for example, "#FF0000" gives
                                                // 0xFFFF0000, while "#12" throws and is reported as
                                                // a format error. Errors return true and success
                                                // returns false.
                                                if (!TextUtils.isEmpty(text)) {
                                                    if (!text.startsWith("#")) {
                                                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.color_format_error));
                                                        return true;
                                                    }
                                                    try {
                                                        int color = Color.parseColor(text);
                                                        bgColor = color;
                                                        recyclerView.setBackgroundColor(bgColor);
                                                        EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, splitData));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.color_format_error));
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful UCrop result is handled. The cropped file is re-posted as an
        // ImageSelectedEvent with the crop type, so onImageSelectedEvent replaces the slot at
        // clickedPosition just as it does for an album pick.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                String srcUrl = resultUri.getPath();
                EventBus.getDefault().post(new ImageSelectedEvent("TYPE_IMAGE_COMPRESS_CROP", Arrays.<MediaFile>asList(MediaFileUtil.fromPath(srcUrl))));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_split_expand, menu);
        // The first item's title follows the slot count: three slots show the box-delete title,
        // and any other count shows the preservation title, matching what onOptionsItemSelected
        // sets after each toggle.
        if (filePathList.size() == 3) {
            menu.getItem(0).setTitle(R.string.left_right_box_delete);
        } else {
            menu.getItem(0).setTitle(R.string.left_right_box_preservation);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // Album picks and crop results are handled alike. Only the first media file is used, and
        // it overwrites the slot at clickedPosition in place, so the list length stays the same. A
        // new entity with the current ratio and the shared list is posted, then the adapter
        // redraws.
        if ("TYPE_IMAGE_SPILT_EXPAND".equals(event.type) || "TYPE_IMAGE_COMPRESS_CROP".equals(event.type)) {
            final String srcUrl = event.mediaFiles.get(0).getPath();
            filePathList.remove(clickedPosition);
            filePathList.add(clickedPosition, srcUrl);
            ImageSplitExpandEntity data = new ImageSplitExpandEntity();
            data.ratioType = ratioType;
            data.filePathList = filePathList;
            EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, data));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else if (item.getItemId() == R.id.left_right_box_menu) {
                // Toggles the end boxes. Three slots become five by adding "+" at the front and
                // back, and any other count loses its first and last entries, whatever they hold.
                // For example, [a, b, c] becomes ["+", a, b, c, "+"], and toggling again restores
                // [a, b, c].
                if (filePathList.size() == 3) {
                    item.setTitle(R.string.left_right_box_preservation);
                    filePathList.add(0, "+");
                    filePathList.add(filePathList.size(), "+");
                } else {
                    item.setTitle(R.string.left_right_box_delete);
                    filePathList.remove(0);
                    filePathList.remove(filePathList.size() - 1);
                }
                ImageSplitExpandEntity data = new ImageSplitExpandEntity();
                data.ratioType = ratioType;
                data.filePathList = filePathList;
                EventBus.getDefault().post(new ImageSplitEvent(index, borderWidth, bgColor, data));
                adapter.notifyDataSetChanged();
            } else if (item.getItemId() == R.id.close) {
                finish();
            }
        }
        // Home and close both finish the activity; the super result is returned in every case.
        return super.onOptionsItemSelected(item);
    }
}
