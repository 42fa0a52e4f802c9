/*
 * Lays out the images passed in as a JSON list in a grid-template collage, lets the user restyle
 * and edit it, and saves the result as a JPEG. loadBitmaps decodes the files off the main thread
 * and then fills the bitmap and layout lists. The horizontal strip shows those layouts, and the
 * editing buttons act on whichever piece the puzzle view is handling. Template, VIP-upload and
 * save choices go through login and VIP checks first. onResume refreshes the VIP template ids from
 * the server. Replacement images arrive as an EventBus event tagged with the type string passed to
 * the media picker.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.RatioChangeListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.adapter.ImageTemplateJigsawAdapter;
import com.lcw.daodaopic.dialog.RatioDialog;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.StringEntity;
import com.lcw.daodaopic.view.puzzle.DegreeSeekBar;
import com.lcw.daodaopic.view.puzzle.PuzzleLayout;
import com.lcw.daodaopic.view.puzzle.PuzzlePiece;
import com.lcw.daodaopic.view.puzzle.PuzzleView;
import com.lcw.daodaopic.view.puzzle.SquarePuzzleView;

import helper.ResponseDecoder;
import helper.StoragePaths;
import helper.UrlBuilder;
import helper.UserManager;

import dialog.BaseDialog;

import listener.ChoiceListener;
import listener.OnInputConfirmListener;

import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import event.ImageSelectedEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import puzzles.PuzzleLayoutUtil;

import top.defaults.colorpicker.ColorPickerPopup;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.SPUtil;
import top.tordedor.foundation.utils.ScreenUtil;

import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;
import util.ViewShotUtil;

public class ImageTemplateJigsawActivity extends DdpActivity implements View.OnClickListener{

    /**
     * Decoded images in the order they are placed. The replace handler swaps entries in place,
     * matching them by object identity.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Every layout available for the current image count. It starts empty and is filled once by
     * loadBitmaps.
     */
    private List<PuzzleLayout> puzzleLayouts = new ArrayList<>();
    private SquarePuzzleView puzzleView;
    private List<MediaFile> mediaList;
    private DegreeSeekBar degreeSeekBar;
    private LinearLayout toolsPanel, optionsPanel;
    /**
     * Chooses what a seek-bar scroll changes: 0 is piece padding (border) and 2 is corner radian.
     * Any other value makes scrolling do nothing.
     */
    private int currentMode;
    private TextView customRatioText, ratioOneToOne, ratio3to2, ratio2to3, ratio4to3, ratio3to4, ratio16to9, ratio9to16;
    /**
     * Every ratio button, kept so applyRatio can reset all of them before it highlights the one
     * chosen.
     */
    private List<TextView> ratioViews = new ArrayList<>();
    //当前选择的Bitmap
    private Bitmap selectedPieceBitmap;
    // 图片最大宽高值
    private int maxWidth, maxHeight;
    //VIP拼图模板ID
    private List<Integer> vipTemplateIds = Arrays.asList(0, 1, 2, 3);
    private ImageTemplateJigsawAdapter adapter;

    @Override
    protected int bindLayout() {
        return 2131492960;
    }

    @Override
    protected void initData() {
        // The extra is the JSON written by start(). When it is absent or empty nothing is loaded
        // and the activity stays open with an empty puzzle.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))){
            mediaList = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
            // finish() does not return by itself, so the method returns here before loadBitmaps
            // runs.
            if (mediaList == null || mediaList.isEmpty()) {
                finish();
                return;
            }
            loadBitmaps();
        }
    }

    @Override
    protected void initView() {
        toolsPanel = findViewById(R.id.llEditPanel2);
        puzzleView = findViewById(R.id.puzzle_view);
        // Sets the starting padding that the border slider later reads back through
        // getPiecePadding.
        puzzleView.setPiecePadding(2);
        RecyclerView recyclerView = findViewById(R.id.rv_features);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The layout and bitmap lists are handed to the adapter here while still empty.
        // loadBitmaps fills them later and calls notifyDataSetChanged.
        adapter = new ImageTemplateJigsawAdapter(2131493110, puzzleLayouts, bitmaps);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions 0 to 3 apply straight away. From position 4 up, a logged-out user is
                // sent to login. A VIP user gets the layout only if the position is in
                // vipTemplateIds, and everyone else is sent to the VIP page with a toast.
                if(position>=4){
                    if (!UserManager.isLoggedIn()) {
                        LoginActivity.start(ImageTemplateJigsawActivity.this);
                        return;
                    }
                    if (UserManager.isVip()) {
                        if (vipTemplateIds.contains(position)) {
                            puzzleView.setPuzzleLayout(puzzleLayouts.get(position));
                            // The bitmaps are set again after the layout changes so the new
                            // layout's pieces get images.
                            puzzleView.setBitmaps(bitmaps);
                        }else {
                            OpenVipActivity.start(ImageTemplateJigsawActivity.this);
                            ToastUtil.show(MApplication.getInstance(), getString(2131821568));
                        }
                    }else {
                        OpenVipActivity.start(ImageTemplateJigsawActivity.this);
                        ToastUtil.show(MApplication.getInstance(), getString(2131821568));
                    }
                }else{
                    puzzleView.setPuzzleLayout(puzzleLayouts.get(position));
                    puzzleView.setBitmaps(bitmaps);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        optionsPanel = findViewById(R.id.llEditPanel3);
        degreeSeekBar = findViewById(R.id.degree_seekbar);
        degreeSeekBar.setPointColor(getResources().getColor(top.tordedor.foundation.R.color.white));
        degreeSeekBar.setTextColor(getResources().getColor(top.tordedor.foundation.R.color.white));
        degreeSeekBar.setCenterTextColor(getResources().getColor(top.tordedor.foundation.R.color.white));
        // This initial 0–30 range is replaced whenever the border or radian button opens the
        // slider.
        degreeSeekBar.setCurrentDegrees(puzzleView.getLineSize());
        degreeSeekBar.setRange(0, 30);
        degreeSeekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScroll(int currentDegrees) {
                switch (currentMode) {
                    case 0:
                        puzzleView.setPiecePadding(currentDegrees);
                        break;
                    case 2:
                        // Negative slider values are clamped to 0, so a corner radian is never
                        // negative.
                        int radian = currentDegrees > 0 ? currentDegrees : 0;
                        puzzleView.setPieceRadian(radian);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrollEnd() {
            }
        });
        customRatioText = findViewById(R.id.text_view_custom_ratio);
        ratioOneToOne = findViewById(R.id.text_view_1_1);
        ratio3to2 = findViewById(R.id.text_view_3_2);
        ratio2to3 = findViewById(R.id.text_view_2_3);
        ratio4to3 = findViewById(R.id.text_view_4_3);
        ratio3to4 = findViewById(R.id.text_view_3_4);
        ratio16to9 = findViewById(R.id.text_view_9_16);
        ratio9to16 = findViewById(R.id.text_view_16_9);
        customRatioText.setOnClickListener(this);
        ratioOneToOne.setOnClickListener(this);
        ratio3to2.setOnClickListener(this);
        ratio2to3.setOnClickListener(this);
        ratio4to3.setOnClickListener(this);
        ratio3to4.setOnClickListener(this);
        ratio16to9.setOnClickListener(this);
        ratio9to16.setOnClickListener(this);
        ratioViews.add(customRatioText);
        ratioViews.add(ratioOneToOne);
        ratioViews.add(ratio3to2);
        ratioViews.add(ratio2to3);
        ratioViews.add(ratio4to3);
        ratioViews.add(ratio3to4);
        ratioViews.add(ratio16to9);
        ratioViews.add(ratio9to16);
        ImageView btnImageLayout = findViewById(R.id.btnImageLayout);
        ImageView btnImageReplace = findViewById(R.id.btnImageReplace);
        ImageView btnImageRotate = findViewById(R.id.btnImageRotate);
        ImageView flipHorizontally = findViewById(R.id.flipHorizontally);
        ImageView flipTopBottom = findViewById(R.id.flipTopBottom);
        ImageView btnImageBorder = findViewById(R.id.btnImageBorder);
        ImageView btnImageRadian = findViewById(R.id.btnImageRadian);
        ImageView btnImageBackground = findViewById(R.id.btnImageBackground);
        btnImageLayout.setOnClickListener(this);
        btnImageReplace.setOnClickListener(this);
        btnImageRotate.setOnClickListener(this);
        flipHorizontally.setOnClickListener(this);
        flipTopBottom.setOnClickListener(this);
        btnImageBorder.setOnClickListener(this);
        btnImageRadian.setOnClickListener(this);
        btnImageBackground.setOnClickListener(this);
        TextView mBtnChangeMode = findViewById(R.id.tv_show_hide);
        // Toggles the tools panel and switches the button label between the show and hide texts to
        // match.
        mBtnChangeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolsPanel.getVisibility() == View.VISIBLE) {
                    toolsPanel.setVisibility(View.GONE);
                    mBtnChangeMode.setText("显示");
                } else {
                    toolsPanel.setVisibility(View.VISIBLE);
                    mBtnChangeMode.setText("隐藏");
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.text_view_res).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pieces are reset and the view redrawn before the save options are shown. The
                // snapshot taken afterwards therefore shows the reset pieces.
                puzzleView.resetPieces();
                puzzleView.invalidate();
                List<CharSequence> list = Arrays.asList(
                        getString(2131820835),
                        getString(2131820838),
                        getString(2131820837)
                );
                DialogHelper.showListDialog(ImageTemplateJigsawActivity.this, list, new ChoiceListener() {
                    @Override
                    public void onChoice(String content, int position) {
                        // Of the three options, position 0 saves a local copy and position 1 runs
                        // the VIP upload after the login and VIP checks. Position 2 has no action.
                        switch (position) {
                            case 0:
                                String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
                                // The view is captured on the main thread. Only the JPEG encoding
                                // at quality 90 and the file write run on the IO thread, and the
                                // gallery is notified only if the write succeeds.
                                final Bitmap bitmap = BitmapUtil.loadBitmapFromView(puzzleView);
                                ThreadManager.getIO().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(BitmapUtil.saveBitmapFile(bitmap, path, Bitmap.CompressFormat.JPEG, 90)){
                                            MessageUtil.notifyImageSaved(ImageTemplateJigsawActivity.this, path, false);
                                        }
                                    }
                                });
                                break;
                            case 1:
                                if (!UserManager.isLoggedIn()) {
                                    LoginActivity.start(ImageTemplateJigsawActivity.this);
                                    return;
                                }
                                if (UserManager.isVip()) {
                                    uploadJigsaw();
                                }else {
                                    OpenVipActivity.start(ImageTemplateJigsawActivity.this);
                                    ToastUtil.show(MApplication.getInstance(), getString(2131821578));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
        mImmersionBar.reset().statusBarDarkFont(false)
                .navigationBarColor(2131099677)
                .init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Corner-radian button: a second tap while already in mode 2 with the slider showing
            // hides the slider. Otherwise it loads the current radian into the slider, switches to
            // mode 2 and shows it with range 0–360.
            case R.id.btnImageRadian:
                optionsPanel.setVisibility(View.GONE);
                // 已处于圆角模式且滑杆可见时再次点击则收起
                if (currentMode == 2 && degreeSeekBar.getVisibility() == View.VISIBLE) {
                    degreeSeekBar.setVisibility(View.GONE);
                    return;
                }
                degreeSeekBar.setCurrentDegrees((int) puzzleView.getPieceRadian());
                currentMode = 2;
                degreeSeekBar.setVisibility(View.VISIBLE);
                degreeSeekBar.setRange(0, 360);
                break;
            // Border button: sets mode 0 on every tap and toggles the slider. Only when the slider
            // is being shown does it load the current padding and set range 0–100.
            case R.id.btnImageBorder:
                optionsPanel.setVisibility(View.GONE);
                currentMode = 0;
                if (degreeSeekBar.getVisibility() == View.VISIBLE) {
                    degreeSeekBar.setVisibility(View.GONE);
                } else {
                    degreeSeekBar.setVisibility(View.VISIBLE);
                    degreeSeekBar.setCurrentDegrees((int) puzzleView.getPiecePadding());
                    degreeSeekBar.setRange(0, 100);
                }
                break;
            case R.id.flipHorizontally:
                // Flip, rotate and replace act on the handled piece. isSelectedBitmap shows a
                // warning and blocks them when no piece is selected.
                if (isSelectedBitmap()) {
                    puzzleView.flipHorizontal();
                }
                break;
            case R.id.flipTopBottom:
                if (isSelectedBitmap()) {
                    puzzleView.flipVertical();
                }
                break;
            case R.id.btnImageLayout:
                // Hides the slider first so the layout panel and the slider are never shown
                // together.
                degreeSeekBar.setVisibility(View.GONE);
                if (optionsPanel.getVisibility() == View.VISIBLE) {
                    optionsPanel.setVisibility(View.GONE);
                } else {
                    optionsPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnImageReplace:
                if (isSelectedBitmap()) {
                    // The "TYPE_IMAGE_REPLACE" tag is what onImageSelectedEvent matches to pick up
                    // the chosen file.
                    MediaPickerActivity.start(this, 0, "TYPE_IMAGE_REPLACE", 1);
                }
                break;
            case R.id.btnImageRotate:
                if (isSelectedBitmap()) {
                    puzzleView.rotate(90);
                }
                break;
            case R.id.btnImageBackground:
                List<CharSequence> list = Arrays.asList(
                        getString(2131821055),
                        getString(2131821056)
                );
                DialogHelper.showListDialog(ImageTemplateJigsawActivity.this, getString(2131821057), list, new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int position) {
                        // Position 0 opens a colour picker that starts at white. Position 1 asks
                        // for a typed colour. Both save the colour under
                        // "IMAGE_TEMPLATE_JIGSAW_COLOR", which loadBitmaps reads back on the next
                        // launch.
                        switch (position) {
                            case 0:
                                new ColorPickerPopup.Builder(ImageTemplateJigsawActivity.this).initialColor(Color.WHITE)
                                        .enableBrightness(true)
                                        .enableAlpha(false)
                                        .okTitle(getString(2131820825))
                                        .cancelTitle(getString(2131820728))
                                        .showIndicator(true)
                                        .showValue(false)
                                        .build()
                                        .show(puzzleView, new ColorPickerPopup.ColorPickerObserver() {
                                            @Override
                                            public void onColorPicked(int color) {
                                                SPUtil.put(MApplication.getInstance(),"IMAGE_TEMPLATE_JIGSAW_COLOR", color);
                                                puzzleView.setBackgroundColor(color);
                                            }
                                        });
                                break;
                            case 1:
                                InputDialog.show(ImageTemplateJigsawActivity.this, getString(2131821056), getString(2131820723), getString(2131820825), getString(2131820728))
                                        .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog dialog, View v, String input) {
                                                // Empty input returns false with no change. Text
                                                // starting with '#' goes to Color.parseColor. A
                                                // parse failure, or text without '#', shows an error
                                                // and returns true.
                                                if (!TextUtils.isEmpty(input)) {
                                                    if (input.startsWith("#")) {
                                                        try {
                                                            int color = Color.parseColor(input);
                                                            SPUtil.put(MApplication.getInstance(),"IMAGE_TEMPLATE_JIGSAW_COLOR", color);
                                                            puzzleView.setBackgroundColor(color);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ToastUtil.showError(MApplication.getInstance(), getString(2131821441));
                                                            return true;
                                                        }
                                                    } else {
                                                        ToastUtil.showError(MApplication.getInstance(), getString(2131821441));
                                                        return true;
                                                    }
                                                }
                                                return false;
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.text_view_custom_ratio:
                showCustomRatioDialog((TextView) v);
                break;
            case R.id.text_view_1_1:
                // Each preset passes its width and height parts. For example, 3 and 2 on a
                // 1080-pixel-wide screen give a height of 1080 / 3 * 2 = 720.
                applyRatio((TextView) v, 1, 1);
                break;
            case R.id.text_view_3_2:
                applyRatio((TextView) v, 3, 2);
                break;
            case R.id.text_view_2_3:
                applyRatio((TextView) v, 2, 3);
                break;
            case R.id.text_view_4_3:
                applyRatio((TextView) v, 4, 3);
                break;
            case R.id.text_view_3_4:
                applyRatio((TextView) v, 3, 4);
                break;
            case R.id.text_view_9_16:
                applyRatio((TextView) v, 16, 9);
                break;
            case R.id.text_view_16_9:
                applyRatio((TextView) v, 9, 16);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(final ImageSelectedEvent event) {
        // Decoding runs on the IO thread using the limits set in loadBitmaps, and only the first
        // chosen file is used. Unlike the initial load, this bitmap is not halved.
        if ("TYPE_IMAGE_REPLACE".equals(event.type)) {
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapUtil.decodeBitmapFromFilePath(event.mediaFiles.get(0).getPath(), maxWidth, maxHeight);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the first entry that is the same object as the selected
                            // piece's bitmap, keeping its index. If none matches, the list is left
                            // unchanged, but the puzzle view still gets the new bitmap.
                            for (int i = 0; i < bitmaps.size(); i++) {
                                if (selectedPieceBitmap == bitmaps.get(i)) {
                                    bitmaps.remove(i);
                                    bitmaps.add(i, bitmap);
                                    break;
                                }
                            }
                            puzzleView.replaceBitmap(bitmap, "");
                            // Refreshes the template strip so its previews use the updated bitmap
                            // list.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    private boolean isSelectedBitmap() {
        if (puzzleView.getHandlingPiece() == null) {
            ToastUtil.showWarning(MApplication.getInstance(), getString(2131821504));
            return false;
        }
        return true;
    }

    // 应用宽高比
    private void applyRatio(TextView view, float width, float height) {
        // Resets every ratio button to the normal background and white text, then highlights only
        // the one passed in.
        for (int i = 0; i < ratioViews.size(); i++) {
            ratioViews.get(i).setBackgroundResource(2131231081);
            ratioViews.get(i).setTextColor(getResources().getColor(top.tordedor.foundation.R.color.white));
        }
        view.setBackgroundResource(2131231082);
        view.setTextColor(getResources().getColor(com.king.app.dialog.R.color.colorAccent));
        // Keeps the full screen width and derives the height from the ratio using float division
        // then truncation. For example, 16 and 9 on a 1080-pixel screen give 1080 / 16 * 9 =
        // 607.5, stored as 607.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) puzzleView.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth(this);
        params.height = (int) (params.width / width * height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        puzzleView.setLayoutParams(params);
    }

    /**
     * 设置自定义宽高比
     */
    private void showCustomRatioDialog(final TextView ratioView) {
        RatioDialog dialog = new RatioDialog(ImageTemplateJigsawActivity.this, new RatioChangeListener() {
            @Override
            public void onRatioSelected(float width, float height) {
                applyRatio(ratioView, width, height);
            }

            @Override
            public void cancel() {
                // Cancelling the custom dialog falls back to the 1:1 preset and its highlight.
                applyRatio(ratioOneToOne, 1, 1);
            }
        });
        dialog.show();
    }

    private void loadTemplates() {
        // Any exception while decoding or parsing the reply is printed and ignored, so
        // vipTemplateIds keeps its previous list. A failed request only shows the message as a
        // toast.
        new HttpUtil().doPost(UrlBuilder.build(ApiUrls.templateApiPath), new StringCallBack() {
            @Override
            public void onFailed(String msg) {
                ToastUtil.show(MApplication.getInstance(), msg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    String json = ResponseDecoder.decode(result);
                    StringEntity templateEntity = GsonUtil.gsonToBean(json, StringEntity.class);
                    if (templateEntity != null) {
                        String data = templateEntity.getData();
                        // The server's "data" field is itself a JSON array of template positions,
                        // parsed into the list that the strip's click handler checks.
                        vipTemplateIds = GsonUtil.gsonToList(data, Integer.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void start(Activity activity, List<MediaFile> files){
        Intent intent = new Intent(activity, ImageTemplateJigsawActivity.class);
        // The files travel as one JSON string under "IMAGE_LIST", which initData parses back into
        // MediaFile objects.
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(files));
        activity.startActivity(intent);
    }

    private void loadBitmaps(){
        LoadingDialog2.show(this, 2131820802);
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the IO thread. A file that throws, or runs out of memory while decoding
                // or scaling, is dropped, so bitmaps can end up shorter than mediaList.
                int size = mediaList.size();
                maxWidth = 1600;
                maxHeight = 1600;
                for (int i = 0; i < size; i++) {
                    try {
                        Bitmap bitmap = BitmapUtil.decodeBitmapFromFilePath(mediaList.get(i).getPath(), maxWidth, maxHeight);
                        // Each decoded image is halved, e.g. 1600x1200 becomes 800x600; a file that
                        // fails to decode is skipped through the catch.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        if (scaledBitmap != bitmap) {
                            // The full-size decode is recycled only when scaling produced a new
                            // object, because createScaledBitmap can return the same bitmap.
                            bitmap.recycle();
                        }
                        bitmaps.add(scaledBitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                // If not a single image decoded, the loading dialog is dismissed, an error is
                // shown and the activity finishes. Otherwise the puzzle is set up on the main
                // thread.
                if (!bitmaps.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Starts with the first layout for the decoded count. The same count
                            // then fills the template strip, so the strip matches the number of
                            // bitmaps.
                            puzzleView.setPuzzleLayout(PuzzleLayoutUtil.getLayouts(bitmaps.size()).get(0));
                            puzzleView.setBitmaps(bitmaps);
                            puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
                                @Override
                                public void onPieceSelected(PuzzlePiece piece, int index) {
                                    // Assumes each piece draws a BitmapDrawable. The stored bitmap
                                    // is compared by identity when a replacement arrives.
                                    selectedPieceBitmap = ((BitmapDrawable) piece.getDrawable()).getBitmap();
                                }

                                @Override
                                public void onPieceDeselected(PuzzlePiece piece, int index) {
                                }
                            });
                            puzzleLayouts.addAll(PuzzleLayoutUtil.getLayouts(bitmaps.size()));
                            adapter.notifyDataSetChanged();
                            // Applies the default 1:1 size and highlights that preset after the
                            // puzzle is filled.
                            applyRatio(ratioOneToOne, 1, 1);
                            LoadingDialog.dismissLoading();
                            //设置上次选中的颜色
                            int color = (int) SPUtil.get(MApplication.getInstance(), "IMAGE_TEMPLATE_JIGSAW_COLOR", Color.WHITE);
                            puzzleView.setBackgroundColor(color);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                            ToastUtil.showError(MApplication.getInstance(), getString(2131821471));
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a VIP template list changed on the server is picked up when the
        // user comes back.
        loadTemplates();
    }

    private void uploadJigsaw(){
        LoadingDialog2.show(this, 2131820802);
        // A new local path under the image directory is sent as "data" with method
        // "templateJigsaw". The reply's data is then used as the destination path.
        String path = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".jpg";
        Map<String, String> map = new HashMap<>();
        map.put("method", "templateJigsaw");
        map.put("data", path);
        new HttpUtil().doPost(UrlBuilder.build(ApiUrls.exifApiPath), map, new StringCallBack() {
            @Override
            public void onFailed(String msg) {
                LoadingDialog.dismissLoading();
                ToastUtil.show(MApplication.getInstance(), msg);
            }

            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismissLoading();
                StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), StringEntity.class);
                if (stringEntity != null && stringEntity.getCode() == 200) {
                    String link = stringEntity.getData();
                    // The returned path must be non-empty and lie inside the image directory.
                    // Otherwise a toast is shown and nothing is written.
                    if (TextUtils.isEmpty(link) || !isInsideSaveDir(link)) {
                        ToastUtil.show(MApplication.getInstance(), getString(2131821537));
                    } else {
                        // Captures the view over a white background on the main thread, then
                        // writes it as a JPEG at quality 100 on the IO thread. The gallery is
                        // notified only if the write succeeds.
                        final Bitmap imgBitmap = ViewShotUtil.capture(puzzleView, Color.WHITE);
                        ThreadManager.getIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (BitmapUtil.saveBitmapFile(imgBitmap, link, Bitmap.CompressFormat.JPEG, 100)) {
                                    MessageUtil.notifyImageSaved(ImageTemplateJigsawActivity.this, link, false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Resolves both paths canonically, which removes ".." and symlinks, then walks up the target's
     * parents looking for the base. For example, with base /d/img, /d/img/a/b.jpg is accepted
     * through its parent /d/img. A path equal to the base itself is rejected because the walk
     * starts at its parent, and an IOException also gives false.
     */
    private static boolean isInsideSaveDir(String link) {
        try {
            File base = new File(StoragePaths.getImageDir()).getCanonicalFile();
            File target = new File(link).getCanonicalFile();
            for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
