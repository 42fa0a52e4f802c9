/*
 * Turns a short text into a grid of single-character cells that can be styled and saved as
 * separate images. splitNum is read from the intent in initView and fixes the cell count, the
 * sample text and the column count. splitText then fills splitChars, a list the SplitWordAdapter
 * holds by reference, so initView must run before initData. Seek bars and the two color menus push
 * size, corner radius, background and text color into the adapter. The toolbar confirm action
 * leads to saveImages, which snapshots the laid-out cells on the UI thread and writes them as JPEG
 * files on an IO thread.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.SplitWordAdapter;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnDialogShowListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;
import dialog.InputOptions;

import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;

/**
 * 文字分割
 */
public class WordSplitActivity extends DdpActivity {
    // 第一颜色
    private IMGColorGroup firstColorGroup;
    // 第二颜色
    private IMGColorGroup secondColorGroup;
    /**
     * Shows one cell per entry of splitChars, in a grid whose column count initView picks from
     * splitNum.
     */
    private RecyclerView recyclerView;
    /**
     * Built in initView over splitChars. Every style setter and the save loop go through it.
     */
    private SplitWordAdapter adapter;
    //要拆分的数量
    private int splitNum = 9;
    /**
     * Holds the full text. splitText reads it, and the text input dialog writes to it.
     */
    private TextView textView;
    /**
     * Always refilled in place rather than replaced, because the adapter keeps this same list.
     * After splitText it holds exactly splitNum entries.
     */
    private List<String> splitChars = new ArrayList<>();
    /**
     * Reused to show the prompt after a save.
     */
    private ConfirmDialog dialogHelper = new ConfirmDialog();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from menu_gif_split. Its action_confirm item opens the save choices in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_gif_split, menu);
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_word_split;
    }

    /**
     * splitNum travels as SPLIT_NUM. initView reads it with 9 as the default, and only 2, 3, 4, 6
     * and 9 set a sample text and grid layout.
     */
    public static void start(Activity from, int splitNum) {
        Intent splitIntent = new Intent(from, WordSplitActivity.class);
        splitIntent.putExtra("SPLIT_NUM", splitNum);
        from.startActivity(splitIntent);
    }

    @Override
    protected void initData() {
        // Runs after initView has set textView, the adapter and the sample text, giving the grid
        // its first contents.
        splitText();
    }

    /**
     * Takes the first splitNum chars of textView, one per cell. A position past the end of the
     * text makes charAt throw; the exception is caught and an empty cell is added instead, so the
     * list length is always splitNum. Example: text 猫咪 with splitNum 3 gives 猫, 咪 and an empty
     * third cell, and characters beyond splitNum are dropped. charAt works on UTF-16 units, so a
     * character outside the Basic Multilingual Plane would take two cells.
     */
    private void splitText() {
        splitChars.clear();
        String text = textView.getText().toString();
        for (int i = 0; i < splitNum; i++) {
            try {
                splitChars.add(String.valueOf(text.charAt(i)));
            } catch (Exception e) {
                splitChars.add("");
                e.printStackTrace();
            }
        }
        // Redraws the cells from the refilled list. This is needed because the list was changed in
        // place rather than handed over anew.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        // Read before the switch, which keys the sample text and columns on it.
        splitNum = getIntent().getIntExtra("SPLIT_NUM", 9);
        //顶部导航栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_wall_paper_word);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textView = findViewById(R.id.texv_view);
        recyclerView = findViewById(R.id.rcv_word);
        recyclerView.setNestedScrollingEnabled(false);
        // Each sample text has exactly splitNum characters. For example, 我不是小猫咪 has 6 characters
        // in 3 columns, giving 2 rows; 4 uses 2 columns for 2 by 2, and 9 uses 3 for 3 by 3. A
        // value outside these five cases sets neither text nor layout manager.
        switch (splitNum) {
            case 2:
                textView.setText("猫咪");
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                break;
            case 3:
                textView.setText("小猫咪");
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                break;
            case 4:
                textView.setText("我是猫咪");
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                break;
            case 6:
                textView.setText("我不是小猫咪");
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                break;
            case 9:
                textView.setText("我真的不是小猫咪!");
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                break;
        }
        // The adapter must exist before initData, because splitText calls notifyDataSetChanged on
        // it.
        adapter = new SplitWordAdapter(R.layout.word_spit_item, splitChars);
        recyclerView.setAdapter(adapter);
        //字大小
        DiscreteSeekBar textSizeSeekBar = findViewById(R.id.dsb_text_size);
        textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Every change of this slider goes straight to adapter.setTextSize.
                adapter.setTextSize(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Sets the starting text size to 18 after the listener is attached.
        textSizeSeekBar.setProgress(18);
        //边角
        DiscreteSeekBar radiusSeekBar = findViewById(R.id.dsb_radius);
        // The corner radius slider. Unlike text size, no starting value is set here.
        radiusSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                adapter.setRadius(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        //第一颜色
        findViewById(R.id.ll_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers two sources for the cell background: position 0 opens a color wheel
                // popup, and position 1 asks for a hex string.
                DialogHelper.showListDialog(WordSplitActivity.this, getString(R.string.base_select_color),
                        Arrays.asList(getString(R.string.search_common), getString(R.string.custom)), new ChoiceListener() {
                            @Override
                            public void onChoice(String text, int position) {
                                switch (position) {
                                    case 0: {
                                        // The popup starts at white, with brightness on and alpha
                                        // off, and is anchored on the grid view. The chosen color
                                        // arrives in onColorPicked.
                                        new top.defaults.colorpicker.ColorPickerPopup.Builder(WordSplitActivity.this)
                                                .initialColor(Color.WHITE)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(R.string.public_color))
                                                .cancelTitle(getString(R.string.base_confirm))
                                                .showIndicator(true)
                                                .showValue(false).build()
                                                .show(recyclerView, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                                    @Override
                                                    public void onColorPicked(int newColor) {
                                                        // clearCheck comes first because the group's change
                                                        // listener calls setFirstColor with the group's own
                                                        // color. Applying the picked color afterwards makes
                                                        // it the one that stays.
                                                        firstColorGroup.clearCheck();
                                                        setFirstColor(newColor);
                                                    }
                                                });
                                    }
                                    break;
                                    case 1: {
                                        InputDialog dialog = InputDialog.show(WordSplitActivity.this,
                                                getString(R.string.custom),
                                                getString(R.string.public_color), getString(R.string.base_confirm),
                                                getString(R.string.cancel));
                                        dialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) {
                                                // Empty input returns false with no change. Text not
                                                // starting with # and text that Color.parseColor
                                                // rejects both show the hint and return true. For
                                                // example, #FF0000 parses to red, while FF0000, red
                                                // or #12 are refused.
                                                if (!TextUtils.isEmpty(inputStr)) {
                                                    if (!inputStr.startsWith("#")) {
                                                        ToastUtil.show(MApplication.getInstance(),
                                                                getString(R.string.public_color_input_tip));
                                                        return true;
                                                    } else {
                                                        try {
                                                            firstColorGroup.clearCheck();
                                                            // Follows the same order as the popup: the preset is
                                                            // cleared first, so the color its listener applies
                                                            // is then overwritten.
                                                            setFirstColor(Color.parseColor(inputStr));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ToastUtil.show(MApplication.getInstance(),
                                                                    getString(R.string.public_color_input_tip));
                                                            return true;
                                                        }
                                                    }
                                                }
                                                return false;
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                        });
            }
        });
        firstColorGroup = findViewById(R.id.rg_first);
        firstColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing a preset sets the cell background to that preset's color through
                // getCheckColor. clearCheck also triggers this listener.
                setFirstColor(firstColorGroup.getCheckColor());
            }
        });
        //第二颜色
        findViewById(R.id.ll_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the first color menu but feeds setSecondColor, the cell text color.
                DialogHelper.showListDialog(WordSplitActivity.this, getString(R.string.base_select_color),
                        Arrays.asList(getString(R.string.search_common), getString(R.string.custom)), new ChoiceListener() {
                            @Override
                            public void onChoice(String text, int position) {
                                switch (position) {
                                    case 0: {
                                        new top.defaults.colorpicker.ColorPickerPopup.Builder(WordSplitActivity.this)
                                                .initialColor(Color.WHITE)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(R.string.public_color))
                                                .cancelTitle(getString(R.string.base_confirm))
                                                .showIndicator(true)
                                                .showValue(false).build()
                                                .show(recyclerView, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                                    @Override
                                                    public void onColorPicked(int newColor) {
                                                        // clearCheck runs before setSecondColor for the same
                                                        // reason as with the first color.
                                                        secondColorGroup.clearCheck();
                                                        setSecondColor(newColor);
                                                    }
                                                });
                                    }
                                    break;
                                    case 1: {
                                        InputDialog dialog = InputDialog.show(WordSplitActivity.this,
                                                getString(R.string.custom),
                                                getString(R.string.public_color), getString(R.string.base_confirm),
                                                getString(R.string.cancel));
                                        dialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                                            @Override
                                            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) {
                                                // Uses the same validation as the first color input:
                                                // empty input leaves the color unchanged, while a
                                                // missing # or an unparsable value shows the hint
                                                // and returns true.
                                                if (!TextUtils.isEmpty(inputStr)) {
                                                    if (!inputStr.startsWith("#")) {
                                                        ToastUtil.show(MApplication.getInstance(),
                                                                getString(R.string.public_color_input_tip));
                                                        return true;
                                                    } else {
                                                        try {
                                                            secondColorGroup.clearCheck();
                                                            setSecondColor(Color.parseColor(inputStr));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ToastUtil.show(MApplication.getInstance(),
                                                                    getString(R.string.public_color_input_tip));
                                                            return true;
                                                        }
                                                    }
                                                }
                                                return false;
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                        });
            }
        });
        secondColorGroup = findViewById(R.id.rg_second);
        secondColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A preset chosen here sets the cell text color.
                setSecondColor(secondColorGroup.getCheckColor());
            }
        });
        //文字
        findViewById(R.id.fab_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds rather than shows the dialog, so the title, buttons, prefilled text and
                // input limit are set before it appears.
                final InputDialog dialog = InputDialog.build(WordSplitActivity.this);
                dialog.setTitle(getString(R.string.text));
                dialog.setHintText(getString(R.string.text_hint));
                dialog.setOkButton(getString(R.string.base_ensure));
                dialog.setCancelButton(getString(R.string.base_cancel));
                dialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
                    @Override
                    public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) {
                        // Only non-empty input replaces the text and re-splits. A shorter text
                        // leaves trailing cells empty; for example, 猫 with splitNum 4 fills one
                        // cell and leaves three blank.
                        if (!TextUtils.isEmpty(inputStr)) {
                            textView.setText(inputStr);
                            splitText();
                        }
                        return false;
                    }
                });
                // The maximum length equals splitNum, so the input cannot exceed the cell count.
                final InputOptions options = new InputOptions().setMaxLength(splitNum);
                dialog.setInputText(textView.getText().toString());
                dialog.setInputOptions(options);
                dialog.setOnShowListener(new OnDialogShowListener() {
                    @Override
                    public void onShow(BaseDialog baseDialog) {
                        // Runs in onShow, after the dialog is displayed, and puts the cursor after
                        // the prefilled text.
                        dialog.getEditText().setSelection(textView.getText().length());
                    }
                });
                dialog.show();
            }
        });
    }

    /*保存*/
    private void showSaveDialog() {
        // Shows two choices, and position 0 leads to saveImages.
        DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.save_img), getString(R.string.img_source_share_image)),
                new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int position) {
                        if (position == 0) {
                            saveImages();
                        }
                    }
                });
    }

    /*设置第一的颜色*/
    private void setFirstColor(int color) {
        // The first color is the cell background, applied through the adapter.
        adapter.setBackgroundColor(color);
    }

    /*设置第二颜色*/
    private void setSecondColor(int color) {
        // The second color is the cell text color.
        adapter.setTextColor(color);
    }

    /*保存图片*/
    private void saveImages() {
        // LoadingDialog.dismissLoading is called on the UI thread once all files are written.
        LoadingDialog2.show(this, R.string.base_loading);
        final String baseName = FileUtil.generateFileName();
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<String> savePaths = new ArrayList<>();
        // Snapshots each cell view on the UI thread, which owns the views.
        // findViewHolderForAdapterPosition returns null for a cell that is not currently laid out,
        // and such a cell is skipped, so bitmaps can hold fewer entries than the adapter and later
        // file indexes shift down.
        for (int i = 0; i < adapter.getData().size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                bitmaps.add(BitmapUtil.loadBitmapFromView(viewHolder.itemView));
            }
        }
        // Encoding and writing run on the IO executor. bitmaps and savePaths are only touched
        // inside this runnable once the capture loop above is done.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bitmaps.size(); i++) {
                    // Each file is named from the image directory, baseName, an underscore, the
                    // index and .jpg. For example, baseName X with 9 cells gives X_0.jpg to
                    // X_8.jpg, all sharing one baseName per save.
                    String newPath = StoragePaths.getImageDir() + File.separator + baseName + "_" + i + ".jpg";
                    Bitmap cellBitmap = bitmaps.get(i);
                    if (UserManager.isVip()) {
                        // VIP users get each cell rescaled to 1080 by 1080 before saving; others
                        // save the captured view size.
                        cellBitmap = Bitmap.createScaledBitmap(cellBitmap, 1080, 1080, true);
                    }
                    // Saves as a quality-100 JPEG. A path is kept only if saveBitmapFile reports
                    // success, so failed cells are left out of the scan.
                    if (BitmapUtil.saveBitmapFile(cellBitmap, newPath, Bitmap.CompressFormat.JPEG, 100)) {
                        savePaths.add(newPath);
                    }
                }
                // Scans only the written files, still on the IO thread, before switching back to
                // the UI thread.
                MediaFileUtil.scanFiles(WordSplitActivity.this, savePaths.toArray(new String[0]), null);
                // Dialog work belongs on the UI thread, so the loading dismissal and the prompt go
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissLoading();
                        // The prompt offers a jump to RecordActivity through the first listener.
                        dialogHelper.show(
                                WordSplitActivity.this,
                                getString(R.string.img_jump_tip),
                                new OnDialogButtonListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        RecordActivity.startRecord(WordSplitActivity.this);
                                        return false;
                                    }
                                }, null);
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // The up arrow acts as back, and action_confirm opens the save choices. Returning true
            // for every item marks it as handled here.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_confirm) {
                showSaveDialog();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
