/*
 * Builds one long stitched image from a list of chosen pictures, in a vertical, horizontal or
 * movie layout, with a live preview and either local or server-assisted generation. The image list
 * arrives as JSON in the launch intent and is held in one mutable list that the preview adapters,
 * the edit flow and the export flow all read. Background color, spacing, corner radius and style
 * are kept in fields, pushed into the preview adapter, saved in preferences per orientation and
 * later passed to a stitching task run on an executor. That task reports back through a callback
 * that drives a progress dialog and a result dialog on the UI thread. bindLayout must run before
 * initView, and initView before initData, since each reads state the one before it set up.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.ImageLongHorizontalAdapter;
import com.lcw.daodaopic.adapter.ImageLongVerticalAdapter;
import com.lcw.daodaopic.adapter.ImageMovieAdapter;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.view.MyRadioGroup;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import callback.JigsawCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.ImageSelectedEvent;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ConfirmDialog;
import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UserManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import task.HorizontalJigsawTask;
import task.MovieJigsawTask;
import task.VerticalJigsawTask;

import util.FileUtil;
import util.MediaFileUtil;
import util.ShareUtil;
import util.ToastUtil;

import top.defaults.colorpicker.ColorPickerPopup;
import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.SPUtil;

/**
 * Every setting handler branches on longType. The vertical value selects verticalAdapter and the
 * VERTICAL preference keys. Any other value, including null, selects horizontalAdapter and the
 * HORIZONTAL keys.
 */
public class ImageLongJigsawActivity extends DdpActivity {
    private RecyclerView recyclerView;
    private ImageLongVerticalAdapter verticalAdapter;
    private ImageLongHorizontalAdapter horizontalAdapter;
    private IMGColorGroup colorGroup;
    private MyRadioGroup borderStyleGroup;

    /**
     * The adapters are built with this list, and the preview is changed by editing this list and
     * then calling notifyDataSetChanged.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();//选择的文件列表
    /**
     * Set by an item click before the action dialog opens. It is read later both by the remove
     * action and by onImageSelectedEvent, which puts the edited image back at this index.
     */
    private int selectedPosition;//操作的图片position
    /**
     * After bindLayout this holds LONG_TYPE_VERTICAL for both the vertical and the movie type, so
     * only the movie field tells those two apart.
     */
    private String longType;//竖向长图/横向长图
    // The image movie (LONG_TYPE_MOVIE) is a vertical long image whose later images slide under the one before.
    private boolean movie;

    /**
     * These four settings are what generateJigsaw passes to the stitching task. initView
     * overwrites them from preferences, and each setting handler updates its own one.
     */
    private int borderStyle = 0;//边框样式
    private int borderWidth = 0;//边框宽度
    private int cornerRadius = 0;//图片圆角大小
    private int backgroundColor = Color.WHITE;//背景颜色

    /**
     * Assigned in each JigsawTaskListener constructor, so it refers to the dialog of the most
     * recent export.
     */
    private LoadingDialog loadingDialog;//加载提示框
    private ConfirmDialog resultDialog = new ConfirmDialog();//结果确认弹出框

    /**
     * The list is serialized to a JSON string under IMAGE_LIST and rebuilt in initData. The type
     * goes under LONG_TYPE and is read in bindLayout.
     */
    public static void start(Activity activity, String longType, List<MediaFile> selectedList) {
        Intent intent = new Intent(activity, ImageLongJigsawActivity.class);
        intent.putExtra("LONG_TYPE", longType);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(selectedList));
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        // longType and movie are set here, and both initView and initData branch on them.
        longType = getIntent().getStringExtra("LONG_TYPE");
        movie = "LONG_TYPE_MOVIE".equals(longType);
        // Mapping the movie type to vertical lets it reuse every vertical branch: layout, adapter,
        // preference keys and algorithm labels. For example, LONG_TYPE_MOVIE gives movie = true
        // and longType = LONG_TYPE_VERTICAL.
        longType = movie ? "LONG_TYPE_VERTICAL" : longType;
        // Any value other than the vertical one, including a missing extra, falls through to the
        // horizontal layout.
        if ("LONG_TYPE_VERTICAL".equals(longType)) {
            return R.layout.activity_image_long_jigsaw;
        }
        return R.layout.activity_image_long_horizontal_jigsaw;
    }

    @Override
    protected void initData() {
        // An absent or empty extra, or JSON that parses to null or to an empty list, leaves
        // mediaFiles empty and skips the refresh.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            List<MediaFile> selectedList = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
            if (selectedList != null && !selectedList.isEmpty()) {
                mediaFiles.addAll(selectedList);
                // The adapter used here is created in initView, so this needs initView to have run
                // first.
                if ("LONG_TYPE_VERTICAL".equals(longType)) {
                    verticalAdapter.notifyDataSetChanged();
                } else {
                    horizontalAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initView() {
        //设置Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image_long_jigsaw);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The layout manager's orientation matches the stitch direction: a vertical list for
        // vertical and movie images, a horizontal one otherwise.
        recyclerView = findViewById(R.id.recyclerView);
        if ("LONG_TYPE_VERTICAL".equals(longType)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            verticalAdapter = new ImageLongVerticalAdapter(R.layout.adapter_single_image_long_vertical, mediaFiles);
            recyclerView.setAdapter(verticalAdapter);
            verticalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The index is stored in the field as well as passed on, because the edit
                    // result comes back later through an event that carries no position.
                    selectedPosition = position;
                    showItemActions(position);
                }
            });
            // In movie mode the movie adapter replaces verticalAdapter in the RecyclerView.
            // verticalAdapter is still created and still receives every setting below.
            if (movie) {
                ImageMovieAdapter movieAdapter = new ImageMovieAdapter(R.layout.item_image_movie, mediaFiles);
                // Reusing the vertical adapter's click listener makes taps in the movie preview
                // open the same remove/edit dialog.
                movieAdapter.setOnItemClickListener(verticalAdapter.getOnItemClickListener());
                recyclerView.setAdapter(movieAdapter);
            }
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            horizontalAdapter = new ImageLongHorizontalAdapter(R.layout.adapter_single_image_long_horizontal, mediaFiles);
            recyclerView.setAdapter(horizontalAdapter);
            horizontalAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedPosition = position;
                    showItemActions(position);
                }
            });
        }

        //设置背景颜色选择
        findViewById(R.id.setting_image_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choice 0 opens a color palette and choice 1 asks for a typed color code. Both
                // end in applyBorderColor, which previews the color, saves it and records it.
                DialogHelper.showListDialog(ImageLongJigsawActivity.this, getString(R.string.image_jigsaw_border_color), Arrays.asList(getString(R.string.now_color), getString(R.string.other_color)), new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int which) {
                        switch (which) {
                            case 0://调色板选择颜色
                                // The palette starts at white each time it opens, not at the
                                // current backgroundColor.
                                new ColorPickerPopup.Builder(ImageLongJigsawActivity.this)
                                        .initialColor(Color.WHITE)
                                        .enableBrightness(true)
                                        .enableAlpha(false)
                                        .okTitle(getString(R.string.chose_color))
                                        .cancelTitle(getString(R.string.cancel_text))
                                        .showIndicator(true)
                                        .showValue(false)
                                        .build()
                                        .show(recyclerView, new ColorPickerPopup.ColorPickerObserver() {
                                            @Override
                                            public void onColorPicked(int color) {
                                                colorGroup.clearCheck();
                                                applyBorderColor(color);//应用颜色
                                            }
                                        });
                                break;
                            case 1://输入颜色代码
                                // The listener's return value differs by outcome. It is true for
                                // both rejections and false for an accepted color or for empty
                                // input.
                                InputDialog.show(ImageLongJigsawActivity.this, getString(R.string.other_color), getString(R.string.enter_color_code), getString(R.string.chose_color), getString(R.string.cancel_text))
                                        .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog dialog, View v, String inputText) {
                                                // Empty input applies nothing. Input counts only if
                                                // it starts with '#' and Color.parseColor accepts
                                                // it. "#FF8800" applies, "FF8800" is rejected before
                                                // parsing, and "#GG8800" makes parseColor throw,
                                                // which is caught. Both rejections show the illegal
                                                // color toast.
                                                if (!TextUtils.isEmpty(inputText)) {
                                                    if (inputText.startsWith("#")) {
                                                        try {
                                                            // colorGroup.clearCheck() runs before the new color is
                                                            // applied, both here and in the palette branch.
                                                            // Input that then fails to parse has already gone
                                                            // through that call.
                                                            colorGroup.clearCheck();
                                                            applyBorderColor(Color.parseColor(inputText));//应用颜色
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ToastUtil.showError(MApplication.getInstance(), getString(R.string.illegal_color_code));//颜色代码非法
                                                            return true;
                                                        }
                                                    } else {
                                                        ToastUtil.showError(MApplication.getInstance(), getString(R.string.illegal_color_code));//颜色代码非法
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

        //设置背景颜色快捷按钮
        colorGroup = findViewById(R.id.color_group);
        // Each check change in the quick color group applies the color the group reports. It goes
        // through the same applyBorderColor path as the palette and typed codes.
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyBorderColor(colorGroup.getCheckColor());
            }
        });

        //设置边框样式
        borderStyleGroup = findViewById(R.id.border_style_group);
        borderStyleGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Maps the three style buttons to 0, 1 and 2. Any other id keeps the previous
                // borderStyle, which is still saved and applied below.
                switch (checkedId) {
                    case R.id.border_style_no:
                        borderStyle = 0;
                        break;
                    case R.id.border_style_one:
                        borderStyle = 1;
                        break;
                    case R.id.border_style_two:
                        borderStyle = 2;
                        break;
                }
                // The style is saved under an orientation-specific key, so vertical and horizontal
                // images each remember their own last style. The two adapters take the value
                // through differently named setters.
                if ("LONG_TYPE_VERTICAL".equals(longType)) {
                    SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_BORDER_STYLE", borderStyle);//记录样式
                    verticalAdapter.setMode(borderStyle);
                } else {
                    SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_BORDER_STYLE", borderStyle);//记录样式
                    horizontalAdapter.setLayoutMode(borderStyle);
                }
            }
        });

        //设置边框宽度
        final TextView borderWidthText = findViewById(R.id.border_width_text);
        DiscreteSeekBar borderWidthSeekBar = findViewById(R.id.border_width_seek_bar);
        borderWidthSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Only the label follows the drag. The borderWidth field is left unchanged until
                // the touch ends.
                borderWidthText.setText(String.valueOf(discreteSeekBar.getProgress()));
            }

            // While dragging, onProgressChanged only updates the label. The width is saved and
            // pushed to the adapter only in onStopTrackingTouch. Moving the save and apply into onProgressChanged
            // would write to preferences and rebind the whole list on every step.
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // Updating the field here makes the next generateJigsaw call use the new spacing.
                // notifyDataSetChanged follows so the preview rows rebind with it.
                borderWidth = discreteSeekBar.getProgress();
                if ("LONG_TYPE_VERTICAL".equals(longType)) {
                    SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_BORDER", borderWidth);//记录宽度
                    verticalAdapter.setItemSpacing(borderWidth);
                    verticalAdapter.notifyDataSetChanged();
                } else {
                    SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_BORDER", borderWidth);//记录宽度
                    horizontalAdapter.setSpacing(borderWidth);
                    horizontalAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });

        //设置图片圆角大小
        final TextView radiusText = findViewById(R.id.radius_text);
        DiscreteSeekBar radiusSeekBar = findViewById(R.id.radius_seek_bar);
        radiusSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                radiusText.setText(String.valueOf(discreteSeekBar.getProgress()));
            }

            // Same split as the border width bar: the label follows the drag, and the radius is
            // saved and applied only in onStopTrackingTouch.
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // Updating the field here makes the next generateJigsaw call use the new radius as
                // well as the preview.
                cornerRadius = discreteSeekBar.getProgress();
                if ("LONG_TYPE_VERTICAL".equals(longType)) {
                    SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_RADIUS", cornerRadius);//记录半径
                    verticalAdapter.setRadiusPx(cornerRadius);
                    verticalAdapter.notifyDataSetChanged();
                } else {
                    SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_RADIUS", cornerRadius);//记录半径
                    horizontalAdapter.setCornerRadius(cornerRadius);
                    horizontalAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });

        //初始化配置参数，保持和最近一次制作一致
        if ("LONG_TYPE_VERTICAL".equals(longType)) {
            // Restores the last settings for this orientation, with white, 0, 0 and 0 as defaults
            // on first use. The stored values come back as Object and are cast to int, so each key
            // has to hold an int, which is how the handlers in this method write them.
            int backgroundColor = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_COLOR", Color.WHITE);//默认背景色
            int borderWidth = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_BORDER", 0);//默认宽度
            int cornerRadius = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_RADIUS", 0);//默认半径
            int borderStyle = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_BORDER_STYLE", 0);//默认样式
            //边框宽度
            borderWidthSeekBar.setProgress(borderWidth);
            // The label is set directly from the restored value, not left to the seek bar's change
            // callback.
            borderWidthText.setText(String.valueOf(borderWidth));

            //圆角大小
            radiusSeekBar.setProgress(cornerRadius);
            radiusText.setText(String.valueOf(cornerRadius));

            //边框样式
            switch (borderStyle) {
                // A stored style outside 0 to 2 checks no button, but the value still goes to the
                // field and to the adapter below.
                case 0:
                    borderStyleGroup.setCheckWithoutNotif(R.id.border_style_no);
                    break;
                case 1:
                    borderStyleGroup.setCheckWithoutNotif(R.id.border_style_one);
                    break;
                case 2:
                    borderStyleGroup.setCheckWithoutNotif(R.id.border_style_two);
                    break;
            }

            //标志
            this.backgroundColor = backgroundColor;
            // The locals above shadow the fields of the same names, so this. is needed to copy the
            // restored values into the fields that generateJigsaw reads.
            this.borderWidth = borderWidth;
            this.cornerRadius = cornerRadius;
            this.borderStyle = borderStyle;

            //应用
            verticalAdapter.setBackgroundColor(backgroundColor);
            // All four restored values are pushed into the preview adapter before a single
            // refresh, so the preview starts with the last saved settings.
            verticalAdapter.setItemSpacing(borderWidth);
            verticalAdapter.setRadiusPx(cornerRadius);
            verticalAdapter.setMode(borderStyle);
            verticalAdapter.notifyDataSetChanged();
        } else {
            // Same restore as the vertical branch, using the HORIZONTAL keys and the horizontal
            // adapter's setters.
            int backgroundColor = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_COLOR", Color.WHITE);//默认背景色
            int borderWidth = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_BORDER", 0);//默认宽度
            int cornerRadius = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_RADIUS", 0);//默认半径
            int borderStyle = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_BORDER_STYLE", 0);//默认样式
            //边框宽度
            borderWidthSeekBar.setProgress(borderWidth);
            borderWidthText.setText(String.valueOf(borderWidth));

            //圆角大小
            radiusSeekBar.setProgress(cornerRadius);
            radiusText.setText(String.valueOf(cornerRadius));

            //边框样式
            switch (borderStyle) {
                case 0:
                    borderStyleGroup.setCheckWithoutNotif(R.id.border_style_no);
                    break;
                case 1:
                    borderStyleGroup.setCheckWithoutNotif(R.id.border_style_one);
                    break;
                case 2:
                    borderStyleGroup.setCheckWithoutNotif(R.id.border_style_two);
                    break;
            }

            //标志
            this.backgroundColor = backgroundColor;
            this.borderWidth = borderWidth;
            this.cornerRadius = cornerRadius;
            this.borderStyle = borderStyle;

            //应用
            horizontalAdapter.setItemBackgroundColor(backgroundColor);
            horizontalAdapter.setSpacing(borderWidth);
            horizontalAdapter.setCornerRadius(cornerRadius);
            horizontalAdapter.setLayoutMode(borderStyle);
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示操作Dialog
     */
    private void showItemActions(final int position) {

        DialogHelper.showListDialog(ImageLongJigsawActivity.this, getString(R.string.edit_image), new String[]{getString(R.string.remove), getString(R.string.edit)}, new ChoiceListener() {
            @Override
            public void onChoice(String text, int which) {
                switch (which) {
                    case 0://删除
                        // Removes by selectedPosition, which the item click set to this same
                        // position just before the dialog opened. Refreshing through
                        // recyclerView.getAdapter() reaches whichever adapter is attached,
                        // including the movie adapter.
                        mediaFiles.remove(selectedPosition);
                        //刷新Adapter
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        break;
                    case 1://编辑
                        // Edit writes to a newly named file in the image directory and tags the
                        // request with this class's simple name. The edited image comes back
                        // through onImageSelectedEvent, which only accepts that tag.
                        String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
                        ImageMarkerActivity.startWithType(ImageLongJigsawActivity.this, mediaFiles.get(position).getPath(), path, ImageLongJigsawActivity.class.getSimpleName());
                        break;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_import, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow and the export action. The method returns true for every
        // item, including a null one.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_import) {
                showExportOptions();//导出选项
            }
        }
        return true;
    }

    /**
     * 图片选择编辑完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent imageSelectedEvent) {
        // Events tagged with any other type are ignored. Only the first file of the event is read,
        // so its list must not be empty.
        if (ImageLongJigsawActivity.class.getSimpleName().equals(imageSelectedEvent.type)) {
            String path = imageSelectedEvent.mediaFiles.get(0).getPath();
            // Removing and then inserting at the same index replaces the entry in place. With [A,
            // B, C] and selectedPosition 1 the list becomes [A, B', C].
            mediaFiles.remove(selectedPosition);
            mediaFiles.add(selectedPosition, MediaFileUtil.fromPath(path));
            //刷新Adapter
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 检查并生成长图
     */
    private void showExportOptions() {
        //显示选项
        DialogHelper.showListDialog(ImageLongJigsawActivity.this, Arrays.asList(getString(R.string.generate_jigsaw), getString(R.string.vip_adjacent_limit), getString(R.string.ai_longimage)), new ChoiceListener() {
            @Override
            public void onChoice(String text, int which) {
                // Option 0 stitches the current list locally with mode 0 and needs no account.
                // Options 1 and 2 first need a login and then VIP status, and the server request is
                // made only after both checks pass.
                switch (which) {
                    case 0:
                        // Passes the live mediaFiles list itself, with no network request.
                        generateJigsaw(0, mediaFiles);
                        break;
                    case 1:
                    case 2:
                        if (!UserManager.isLoggedIn()) {
                            LoginActivity.start(ImageLongJigsawActivity.this);
                            return;
                        }
                        if (!UserManager.isVip()) {
                            OpenVipActivity.start(ImageLongJigsawActivity.this);
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.vip_exp_tips));
                            return;
                        }
                        requestLongJigsaw();
                        break;
                }
            }
        });
    }

    /**
     * 选择算法，请求服务器后生成长图
     */
    private void requestLongJigsaw() {
        String title;
        List<CharSequence> longJigsawItems;
        // Only the title and the middle option label depend on orientation. Both lists have three
        // entries, so the index mapping in the response handler lines up for either one.
        if ("LONG_TYPE_VERTICAL".equals(longType)) {
            title = getString(R.string.long_jigsaw_vertical_title);
            longJigsawItems = Arrays.asList(getString(R.string.traditional_algorithm), getString(R.string.ai_algorithm), getString(R.string.remove_title_algorithm));
        } else {
            title = getString(R.string.long_jigsaw_horizontal_title);
            longJigsawItems = Arrays.asList(getString(R.string.traditional_algorithm), getString(R.string.ai_algorithm_horizontal), getString(R.string.remove_title_algorithm));
        }

        //显示选项
        DialogHelper.showListDialog(ImageLongJigsawActivity.this, title, longJigsawItems, new ChoiceListener() {
            @Override
            public void onChoice(String text, final int which) {
                // The whole current list is sent as JSON in the data parameter, whatever option
                // was picked. The choice is used only once the response arrives, which is why
                // which is declared final for the nested callback.
                Map<String, String> params = new HashMap<>();
                params.put("method", "longJigsaw");
                params.put("data", GsonUtil.beanToGson(mediaFiles));
                HttpUtil httpUtil = new HttpUtil();
                // The request goes to the exif API path built by UrlBuilder. A failure shows the
                // text HttpUtil passes to onFailed as a toast.
                httpUtil.doPost(UrlBuilder.build(ApiUrls.exifApiPath), params, new StringCallBack() {
                    @Override
                    public void onFailed(String e) {
                        ToastUtil.show(MApplication.getInstance(), e);
                    }

                    @Override
                    public void onSuccess(String json) {
                        // The response is decoded before it is parsed. A null entity, any code
                        // other than 200, or an empty or unparsable data list shows the path
                        // error toast.
                        json = ResponseDecoder.decode(json);
                        StringEntity mediaFolders = GsonUtil.gsonToBean(json, StringEntity.class);
                        if (mediaFolders == null || mediaFolders.getCode() != 200) {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.path_data_error));
                            return;
                        }
                        List<MediaFile> result = GsonUtil.gsonToList(mediaFolders.getData(), MediaFile.class);
                        if (result == null || result.isEmpty()) {
                            ToastUtil.show(MApplication.getInstance(), getString(R.string.path_data_error));
                            return;
                        }
                        //按所选算法生成长图
                        switch (which) {
                            // The option becomes a stitching mode that depends on orientation.
                            // Vertical maps options 0, 1, 2 to modes 2, -2, 1, and horizontal maps
                            // them to 2, 1, 0; for example, horizontal option 2 calls
                            // generateJigsaw(0, result). The server's list, not mediaFiles, is
                            // what gets stitched.
                            case 0:
                                generateJigsaw(2, result);
                                break;
                            case 1:
                                if ("LONG_TYPE_VERTICAL".equals(longType)) {
                                    generateJigsaw(-2, result);
                                } else {
                                    generateJigsaw(1, result);
                                }
                                break;
                            case 2:
                                if ("LONG_TYPE_VERTICAL".equals(longType)) {
                                    generateJigsaw(1, result);
                                } else {
                                    generateJigsaw(0, result);
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 应用边框颜色
     */
    private void applyBorderColor(int color) {
        // Saves the color under the orientation's key, refreshes the preview, and stores it in
        // backgroundColor, which generateJigsaw passes to every task type.
        if ("LONG_TYPE_VERTICAL".equals(longType)) {
            SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_VERTICAL_COLOR", color);
            verticalAdapter.setBackgroundColor(color);
            verticalAdapter.notifyDataSetChanged();
        } else {
            SPUtil.put(MApplication.getInstance(), "IMAGE_LONG_JIGSAW_HORIZONTAL_COLOR", color);
            horizontalAdapter.setItemBackgroundColor(color);
            horizontalAdapter.notifyDataSetChanged();
        }
        backgroundColor = color;
    }

    /**
     * 生成长图
     */
    private void generateJigsaw(int mode, List<MediaFile> data) {
        // A new file name is generated for each export.
        String savePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
        // movie is checked first because longType already reads vertical in movie mode. Swapping
        // the order would send movie exports through VerticalJigsawTask. The movie task receives
        // no mode, style, spacing or radius, only the list, a fixed 70, the background color and
        // the path.
        if (movie) {
            ThreadManager.getCalculator().execute(new MovieJigsawTask(this, data, 70, backgroundColor, savePath, new JigsawTaskListener(false)));
        } else if ("LONG_TYPE_VERTICAL".equals(longType)) {
            // The vertical task gets the list's on-screen width and the horizontal task its
            // height, the size across the stitch direction. Each task is handed to ThreadManager's
            // calculator executor.
            ThreadManager.getCalculator().execute(new VerticalJigsawTask(this, data, mode, borderStyle, borderWidth, cornerRadius, backgroundColor, recyclerView.getWidth(), savePath, new JigsawTaskListener(false)));
        } else {
            ThreadManager.getCalculator().execute(new HorizontalJigsawTask(this, data, mode, borderStyle, borderWidth, cornerRadius, backgroundColor, recyclerView.getHeight(), savePath, new JigsawTaskListener(false)));
        }
    }

    /**
     * Bridges the stitching task back to the screen. Creating the listener opens the progress
     * dialog, and each callback changes or closes that dialog inside runOnUiThread, since the task
     * runs on an executor.
     */
    class JigsawTaskListener implements JigsawCallback {

        /**
         * When true, a finished image goes to the share sheet instead of the result dialog.
         */
        private boolean share;//是否分享操作

        public JigsawTaskListener(boolean share) {
            this.share = share;
            // The dialog is shown as soon as the listener is built, before the task is executed,
            // and is stored in the activity field the callbacks use. The count starts at 1 out of
            // mediaFiles.size().
            loadingDialog = LoadingDialog2.show(ImageLongJigsawActivity.this, String.format(getString(R.string.progress_text), 1, mediaFiles.size()));
        }

        @Override
        public void onProgress(final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is always shown against mediaFiles.size(), whichever list the task
                    // was given.
                    loadingDialog.setMessage(String.format(getString(R.string.progress_text), progress, mediaFiles.size()));
                }
            });
        }

        @Override
        public void onSuccess(final String newPath) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    // The progress dialog is closed first, so it is gone in both the share and the
                    // result branch.
                    if (share) {//分享
                        ShareUtil.shareImages(ImageLongJigsawActivity.this, Arrays.asList(newPath));
                    } else {//普通
                        // The result dialog shows the saved path and its formatted file size. Its
                        // first button opens RecordActivity, and both button handlers return
                        // false.
                        resultDialog.show(ImageLongJigsawActivity.this, String.format(getString(R.string.image_save_success_tips), newPath, FileUtil.formatFileSize(new File(newPath).length())), new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                RecordActivity.startRecord(ImageLongJigsawActivity.this);
                                return false;
                            }
                        }, new OnDialogButtonListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                return false;
                            }
                        });
                    }
                    // Posted after either branch.
                    EventBus.getDefault().post(new ShowToastEvent(getString(R.string.works_tips)));
                }
            });
        }

        @Override
        public void onError(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the progress dialog and shows a fixed merge-failure message rather
                    // than the msg the task passed in.
                    loadingDialog.dismiss();
                    ToastUtil.showError(MApplication.getInstance(), getString(R.string.image_merge_fail));
                }
            });
        }
    }

}
