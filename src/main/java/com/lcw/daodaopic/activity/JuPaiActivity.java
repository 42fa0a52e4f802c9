/*
 * Builds a text-to-image screen: the user's text and a background colour are posted to a server
 * endpoint, and the image it returns is shown in the preview, from where it can be saved or
 * shared. The colour is kept in bgColor as a "#"-prefixed hex string. It can be set from the radio
 * colour group, from a colour-picker popup or by typing a value, and picking or typing a colour
 * clears the group's check. initData relies on textInput and previewImage already being bound by
 * initView. Saving hands the preview to SaveImageTask on an IO thread, which chains into
 * ShowResultTask on the UI thread.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.StringEntity;

import dialog.AlertDialogBuilder;
import dialog.DialogHelper;
import dialog.InputDialog;
import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.minetsh.imaging.view.IMGColorGroup;

import helper.ResponseDecoder;
import helper.UrlBuilder;
import helper.UserManager;

import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;

public class JuPaiActivity extends DdpActivity {

    private IMGColorGroup colorGroup;
    /**
     * Package-private because SaveImageTask reads it directly to capture the rendered image.
     */
    ImageView previewImage;
    private EditText textInput;
    /**
     * Starts as opaque white with its alpha byte, which generateImage strips before sending.
     */
    private String bgColor = "#FFFFFFFF";
    private TextView colorLabel;


    @Override
    protected int bindLayout() {
        return R.layout.activity_jupai;
    }

    public static void start(Activity activity) {
        Intent i = new Intent(activity, JuPaiActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void initData() {
        // Fills the input with the default label and requests an image for it at once, so the
        // preview is not empty; this first request skips the login and VIP checks that the
        // generate button applies.
        textInput.setText(R.string.jp_label);
        generateImage(getString(R.string.jp_label));
    }

    /**
     * Shows a loading dialog and posts the text and colour as a form map. The response is decoded
     * with ResponseDecoder and parsed into a StringEntity, whose data is loaded into the preview.
     */
    private void generateImage(String text) {
        LoadingDialog2.show(this, getString(R.string.loading_technology));
        Map<String, String> map = new HashMap<>();
        map.put("text", text);
        // the server expects the colour without its alpha part
        map.put("color", bgColor.replace("#FF", "#"));
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doPost(UrlBuilder.build(ApiUrls.JU_PAI_URL), map, new StringCallBack() {
            @Override
            public void onSuccess(final String result) {

                String d = ResponseDecoder.decode(result);

                // A null entity leaves the preview as it was, but the loading dialog is still
                // hidden below.
                StringEntity entity = GsonUtil.gsonToBean(d, StringEntity.class);
                if (entity != null) {
                    ImageUtil.loadImage(previewImage, entity.getData());
                }
                // Dismissal goes through runOnUiThread so it runs on the UI thread whichever
                // thread delivers the callback.
                hideLoading();
            }

            @Override
            public void onFailed(final String error) {
                // On failure the loading dialog is dismissed and the error text is shown as a
                // toast.
                LoadingDialog.dismissLoading();
                ToastUtil.showError(MApplication.getInstance(), error);
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismissLoading();
            }
        });
    }


    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.jp_title);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        colorLabel = findViewById(R.id.txt_color_label);
        previewImage = findViewById(R.id.iv_preview);
        textInput = findViewById(R.id.ed_input_text);
        findViewById(R.id.btn_generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login. A logged-in user without VIP goes
                // to the VIP screen with a toast, and only VIP users reach the empty-text check
                // and the request.
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(JuPaiActivity.this);
                } else if (!UserManager.isVip()) {
                    OpenVipActivity.start(JuPaiActivity.this);
                    ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.vip_tips));
                } else {

                    String text = textInput.getText().toString();
                    if (!TextUtils.isEmpty(text)) {

                        generateImage(text);

                    } else {
                        ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.input_text_tips));
                    }
                }
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the input; the preview and bgColor are left unchanged.
                textInput.setText("");
            }
        });

        findViewById(R.id.btn_bg_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice index decides the source: 0 opens the colour picker, 1 opens a
                // typed-input dialog.
                DialogHelper.showListDialog(JuPaiActivity.this, getString(R.string.jp_bg_color), Arrays.asList(
                        new CharSequence[]{getString(R.string.jp_color_pen), getString(R.string.jp_color_input)}),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(String cls, int index) {
                                switch (index) {
                                    case 0:
                                        // The picker always starts at white whatever bgColor
                                        // holds, has alpha disabled and is anchored on the preview
                                        // image.
                                        new top.defaults.colorpicker.ColorPickerPopup.Builder(JuPaiActivity.this)
                                                .initialColor(0xFFFFFFFF)
                                                .enableBrightness(true)
                                                .enableAlpha(false)
                                                .okTitle(getString(R.string.ok))
                                                .cancelTitle(getString(R.string.dialog_cancel))
                                                .showIndicator(true)
                                                .showValue(false).build()
                                                .show(previewImage, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                                    @Override
                                                    public void onColorPicked(int color) {
                                                        // The int is formatted as unsigned hex, so an opaque
                                                        // red 0xFFFF0000 gives "#FFFF0000", which
                                                        // generateImage then sends as "#FF0000".
                                                        bgColor = String.format("#%06X", 0xFFFFFFFF & color);
                                                        // clearCheck fires onCheckedChanged with NO_ID,
                                                        // which that listener ignores, so the picked colour
                                                        // is not overwritten.
                                                        colorGroup.clearCheck();
                                                        colorLabel.setText("背景颜色：" + bgColor);
                                                    }
                                                });
                                        break;

                                    case 1:
                                        InputDialog.show(JuPaiActivity.this, getString(R.string.jp_color_input), getString(R.string.jp_color_input_hint)
                                                , getString(R.string.ok), getString(R.string.dialog_cancel))
                                                .setOnOkButtonClickListener(new OnInputConfirmListener() {
                                                    @Override
                                                    public boolean onInputConfirm(BaseDialog dialog, View v, String input) {
                                                        // Empty input returns false and leaves the colour
                                                        // unchanged. Input without a leading "#" shows an
                                                        // error and returns true. Anything else, such as
                                                        // "#123456", is stored as typed with no further
                                                        // format check.
                                                        if (!TextUtils.isEmpty(input)) {
                                                            if (!input.startsWith("#")) {
                                                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.jp_input_error));
                                                                return true;
                                                            }

                                                            try {
                                                                bgColor = input;
                                                                colorGroup.clearCheck();
                                                                colorLabel.setText("背景颜色：" + bgColor);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                ToastUtil.showError(MApplication.getInstance(), getString(R.string.jp_input_error));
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

        // Bound after the button listeners, which only read colorGroup when clicked, so it is set
        // by then.
        colorGroup = findViewById(R.id.group_color);
        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Skips the NO_ID event raised by clearCheck, keeping a colour set by the picker
                // or the input dialog.
                if (checkedId == View.NO_ID) {
                    return;
                }
                int color = colorGroup.getCheckColor();
                // Uses the same formatting as the picker, so a group colour also carries the "FF"
                // alpha prefix that generateImage strips.
                bgColor = String.format("#%06X", color & 0xFFFFFFFF);
                colorLabel.setText("背景颜色：" + bgColor);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only the OK button finishes the activity.
        AlertDialogBuilder.show(this, getString(R.string.jp_exShuRu_tips),
                getString(R.string.exit)
                , getString(R.string.ok), getString(R.string.dialog_cancel))
                .setOnOkButtonClickListener(new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        finish();
                        return false;
                    }
                });

    }

    /**
     * The loading dialog shown here is dismissed by ShowResultTask once the file write has
     * finished.
     */
    private void saveImage(boolean share) {
        LoadingDialog2.show(this, R.string.loading_technology);
        ThreadManager.getIO().execute(new SaveImageTask(this, share));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pic_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.menu_save) {
                // Index 0 saves, index 1 saves with the share flag set, and index 2 (cancel)
                // matches no case and does nothing.
                DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.save_to_album),
                        getString(R.string.share_now),
                        getString(R.string.cancel)), new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int i) {
                        switch (i) {
                            case 0:
                                saveImage(false);
                                break;
                            case 1:
                                saveImage(true);
                                break;
                        }
                    }
                });
            }
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }

}
