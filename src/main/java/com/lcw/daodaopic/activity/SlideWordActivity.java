/*
 * Lets the user type a line of text and set its scroll speed, text size, text color and background
 * color while a preview scrolls it across the screen, then opens a full-screen player with those
 * settings. Each input path ends in updateAnimation, which rebuilds the preview animation from the
 * current widget values: releasing either seek bar, each text edit, and each accepted color from
 * the picker popup or the hex entry dialog. The chosen colors live in textColor and canvasColor,
 * which feed both the full-screen launch and the saved instance state. initView must run before
 * any of these callbacks, since it binds every view field they use.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.OnDialogButtonListener;

import dialog.BaseDialog;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;

import java.util.Arrays;

import net.csdn.roundview.RoundLinearLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import util.ToastUtil;

import top.defaults.colorpicker.ColorPickerPopup;
import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.ScreenUtil;

public class SlideWordActivity extends DdpActivity {

    /**
     * Background view behind the preview; it takes canvasColor whenever a canvas color is accepted
     * or restored.
     */
    private View canvasView;

    private EditText inputEdit;

    private DiscreteSeekBar speedSeekBar;

    private DiscreteSeekBar sizeSeekBar;

    private TextView previewText;

    /**
     * Current text color, white by default. It is kept as a field because no widget holds it, and
     * it is both passed to the full-screen player and written to the saved state.
     */
    private int textColor = Color.WHITE;

    /**
     * Current background color, black by default, used the same way as textColor.
     */
    private int canvasColor = Color.BLACK;

    /**
     * Starts this screen from the given activity with no extras, so each start begins with the
     * defaults set in initView.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SlideWordActivity.class));
    }

    /**
     * Rebuilds the scrolling preview from scratch: it copies the typed text, sets its size,
     * measures it, and attaches a new repeating horizontal animation that replaces the previous
     * one.
     */
    private void updateAnimation() {
        previewText.setText(inputEdit.getText().toString());
        // Speed is only used as a divisor for the duration, so a higher value gives a shorter pass
        // and a faster scroll.
        int speed = speedSeekBar.getProgress();
        int size = sizeSeekBar.getProgress();

        // Size progress is scaled by 15 and converted from dp to px, then passed to setTextSize as
        // px. Progress 3 gives 45 dp; the full-screen preview passes the same px value.
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(this, size * 15));
        // The width is measured after setTextSize, so it reflects the new size; measuring first
        // would use the old size and end the pass at the wrong offset.
        float width = previewText.getPaint().measureText(previewText.getText().toString());

        // The text starts at x = screen width, just past the right edge, and ends at minus its own
        // width, so it fully enters and fully leaves; the vertical offset stays 0.
        TranslateAnimation animation = new TranslateAnimation(
                ScreenUtil.getScreenWidth(this), -width, 0, 0);
        // Duration in ms is 30000 divided by the speed: the initial speed 5 gives 6000 ms per
        // pass, and speed 10 gives 3000 ms.
        animation.setDuration(30 * 1000 / speed);
        // A repeat count of Integer.MAX_VALUE makes the scroll run in practice without end while
        // the screen is open.
        animation.setRepeatCount(Integer.MAX_VALUE);
        previewText.setAnimation(animation);
        animation.start();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_slide_word;
    }

    @Override
    protected void initView() {
        // The toolbar becomes the action bar, so the up arrow reports android.R.id.home to
        // onOptionsItemSelected.
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setTitle(R.string.menu_slideword);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        previewText = findViewById(R.id.tv_preview);
        speedSeekBar = findViewById(R.id.seekbar_speed);
        sizeSeekBar = findViewById(R.id.seekbar_size);
        // Only onStopTrackingTouch rebuilds the animation, so dragging doesn't restart the scroll
        // at every step; the new speed applies when the thumb is released.
        speedSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                updateAnimation();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }
        });
        // Like the speed bar, the new size applies once the thumb is released.
        sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                updateAnimation();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }
        });

        inputEdit = findViewById(R.id.edt_input);
        // Each finished edit rebuilds the preview, so the scrolling text and its measured width
        // follow the typed text at once. Empty text measures 0 wide and scrolls from the screen
        // width to 0.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAnimation();
            }
        });

        // Swatch that shows the chosen text color.
        final RoundLinearLayout textColorLayout = findViewById(R.id.rll_textColor);
        findViewById(R.id.common_setTextColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list dialog offers two ways to pick the color: position 0 opens the color
                // picker popup, and position 1 opens a hex entry dialog.
                DialogHelper.showListDialog(SlideWordActivity.this, getString(R.string.text_showChoiceMode),
                        Arrays.asList(getString(R.string.mode_built_in_mode),
                                getString(R.string.mode_manual_entry)),
                        new listener.ChoiceListener() {
                            @Override
                            public void onChoice(String text, int position) {
                                switch (position) {
                                    case 0: {
                                        // The picker is built with brightness on and alpha off,
                                        // and it is anchored to the swatch below.
                                        final ColorPickerPopup.Builder pickerBuilder = new ColorPickerPopup.Builder(
                                                SlideWordActivity.this).initialColor(Color.WHITE)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(R.string.text_confirm))
                                                .cancelTitle(getString(R.string.cancel))
                                                .showIndicator(true)
                                                .showValue(false);
                                        // A picked color updates the field, the swatch and the
                                        // preview text, then restarts the preview.
                                        pickerBuilder.build().show(textColorLayout, new ColorPickerPopup.ColorPickerObserver() {
                                            @Override
                                            public void onColorPicked(int color) {
                                                textColor = color;
                                                textColorLayout.setBackgroundColor(color);
                                                previewText.setTextColor(color);
                                                updateAnimation();
                                            }
                                        });
                                        break;
                                    }

                                    case 1: {
                                        InputDialog.show(SlideWordActivity.this,
                                                getString(R.string.mode_manual_entry),
                                                getString(R.string.input_hexadecimal),
                                                getString(R.string.text_confirm),
                                                getString(R.string.cancel))
                                                .setOnOkButtonClickListener(new listener.OnInputConfirmListener() {
                                                    @Override
                                                    public boolean onInputConfirm(BaseDialog baseDialog, View v,
                                                                             String inputText) {
                                                        // Empty input changes nothing and returns false, as
                                                        // a successful parse does; both error paths show a
                                                        // toast and return true.
                                                        if (!TextUtils.isEmpty(inputText)) {
                                                            // Color.parseColor also accepts color names such as
                                                            // "red", so requiring a leading '#' limits entry to
                                                            // hex forms like #FF0000 or #80FF0000.
                                                            if (!inputText.startsWith("#")) {
                                                                ToastUtil.show(
                                                                        MApplication.getInstance(),
                                                                        getString(R.string.color_format_incorrect));
                                                                return true;
                                                            }
                                                            try {
                                                                // parseColor throws IllegalArgumentException for bad
                                                                // hex such as "#12345" (five digits), and the catch
                                                                // turns that into the same toast. The color fields
                                                                // stay unchanged because they are assigned only
                                                                // after the parse succeeds.
                                                                int color = Color.parseColor(inputText);
                                                                textColor = color;
                                                                textColorLayout.setBackgroundColor(color);
                                                                previewText.setTextColor(textColor);
                                                                updateAnimation();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                ToastUtil.show(MApplication.getInstance(),
                                                                        getString(R.string.color_format_incorrect));
                                                                return true;
                                                            }
                                                        }
                                                        return false;
                                                    }
                                                });
                                        break;
                                    }
                                }
                            }
                        });

            }
        });

        canvasView = findViewById(R.id.view_canvas);
        // Swatch for the background color. The canvas flow below mirrors the text color flow but
        // writes canvasColor and the canvas view.
        final RoundLinearLayout canvasColorLayout = findViewById(R.id.rll_canvasColor);
        findViewById(R.id.common_setCanvasColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showListDialog(SlideWordActivity.this, getString(R.string.text_showChoiceMode),
                        Arrays.asList(getString(R.string.mode_built_in_mode),
                                getString(R.string.mode_manual_entry)),
                        new listener.ChoiceListener() {
                            @Override
                            public void onChoice(String text, int position) {
                                switch (position) {
                                    case 0: {
                                        final ColorPickerPopup.Builder pickerBuilder = new ColorPickerPopup.Builder(
                                                SlideWordActivity.this).initialColor(Color.WHITE)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(R.string.text_confirm))
                                                .cancelTitle(getString(R.string.cancel))
                                                .showIndicator(true)
                                                .showValue(false);
                                        // A picked color updates the field, the swatch and the
                                        // canvas view; the animation is rebuilt as in the text
                                        // flow, although the scroll itself doesn't depend on the
                                        // background.
                                        pickerBuilder.build().show(canvasColorLayout, new ColorPickerPopup.ColorPickerObserver() {
                                            @Override
                                            public void onColorPicked(int color) {
                                                canvasColor = color;
                                                canvasColorLayout.setBackgroundColor(color);
                                                canvasView.setBackgroundColor(color);
                                                updateAnimation();
                                            }
                                        });
                                        break;
                                    }

                                    case 1: {
                                        InputDialog.show(SlideWordActivity.this,
                                                getString(R.string.mode_manual_entry),
                                                getString(R.string.input_hexadecimal),
                                                getString(R.string.text_confirm),
                                                getString(R.string.cancel))
                                                .setOnOkButtonClickListener(new listener.OnInputConfirmListener() {
                                                    @Override
                                                    public boolean onInputConfirm(BaseDialog baseDialog, View v,
                                                                             String inputText) {
                                                        // Same rules as the text color dialog: empty input
                                                        // is ignored, a missing '#' or unparseable hex shows
                                                        // a toast and returns true, and success returns
                                                        // false.
                                                        if (!TextUtils.isEmpty(inputText)) {
                                                            if (!inputText.startsWith("#")) {
                                                                ToastUtil.show(
                                                                        MApplication.getInstance(),
                                                                        getString(R.string.color_format_incorrect));
                                                                return true;
                                                            }
                                                            try {
                                                                int color = Color.parseColor(inputText);
                                                                canvasColor = color;
                                                                canvasColorLayout.setBackgroundColor(color);
                                                                canvasView.setBackgroundColor(canvasColor);
                                                                updateAnimation();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                ToastUtil.show(MApplication.getInstance(),
                                                                        getString(R.string.color_format_incorrect));
                                                                return true;
                                                            }
                                                        }
                                                        return false;
                                                    }
                                                });
                                        break;
                                    }
                                }

                            }
                        });
            }
        });


        //预览
        findViewById(R.id.tv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both choices start the same full-screen player and differ only in the requested
                // orientation.
                DialogHelper.showListDialog(SlideWordActivity.this, getString(R.string.title_show_list_dialog_fullscreen_preview),
                        Arrays.asList(getString(R.string.dialog_button_landscape_play),
                                getString(R.string.dialog_button_portrait_play)),
                        new listener.ChoiceListener() {
                            @Override
                            public void onChoice(String text, int position) {
                                switch (position) {
                                    case 0:
                                        // Size and duration are computed exactly as in
                                        // updateAnimation, so the full-screen text matches the
                                        // preview: size progress 3 sends the px value of 45 dp,
                                        // and speed 5 sends 6000 ms.
                                        FullSlideWordActivity.start(
                                                SlideWordActivity.this,
                                                inputEdit.getText().toString(),
                                                DisplayUtil.dip2px(SlideWordActivity.this, sizeSeekBar.getProgress() * 15),
                                                30 * 1000 / speedSeekBar.getProgress(),
                                                textColor,
                                                canvasColor,
                                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        break;
                                    case 1:
                                        FullSlideWordActivity.start(
                                                SlideWordActivity.this,
                                                inputEdit.getText().toString(),
                                                DisplayUtil.dip2px(SlideWordActivity.this, sizeSeekBar.getProgress() * 15),
                                                30 * 1000 / speedSeekBar.getProgress(),
                                                textColor,
                                                canvasColor,
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        break;
                                }
                            }
                        });
            }
        });


        // These defaults are set after all listeners are attached. onProgressChanged does nothing,
        // so these calls don't rebuild the preview; the explicit updateAnimation call starts the
        // first scroll.
        speedSeekBar.setProgress(5);
        sizeSeekBar.setProgress(3);
        updateAnimation();
    }

    @Override
    protected void initData() {

    }

    /**
     * Back is intercepted and super is never called, so the screen closes only when the user
     * confirms the leave dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialogBuilder.show(this, getString(R.string.text_slide_word_out),
                getString(R.string.text_no_save),
                getString(R.string.text_confirm),
                getString(R.string.cancel))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        SlideWordActivity.this.finish();
                        // finish() has already run by the time false is returned.
                        return false;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same confirmation as the back key.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // True is returned for every item, including null and unhandled ones, so each selection
        // counts as consumed here.
        return true;
    }

    /**
     * Reads the colors back under the keys written by onSaveInstanceState, falling back to the
     * field defaults, and reapplies them to the preview text and canvas. This relies on
     * previewText and canvasView being already bound.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        textColor = savedInstanceState.getInt("TextColor", Color.WHITE);
        canvasColor = savedInstanceState.getInt("CanvasColor", Color.BLACK);
        previewText.setTextColor(textColor);
        canvasView.setBackgroundColor(canvasColor);
        updateAnimation();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the two colors are stored here; the text and seek bar values aren't written by this
        // method.
        outState.putInt("TextColor", textColor);
        outState.putInt("CanvasColor", canvasColor);
        super.onSaveInstanceState(outState);
    }
}
