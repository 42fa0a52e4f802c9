/*
 * Builds a QR code image from the typed text, a side length, two colours and optional logo and
 * main pictures, previews it, and saves it as a PNG. Colour choices, picked images and the
 * regenerate menu item all lead to generateQrCode, which reads every current setting and rebuilds
 * the code from scratch. Picked images arrive as ImageSelectedEvent on the main thread. They are
 * decoded on an IO thread, then handed back to the UI thread before the code is regenerated.
 * qrBitmap holds the latest result, and the save action writes that bitmap; it stays null until
 * generateQrCode first gets past its input check.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.DialogHelper;
import dialog.InputDialog;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import event.ImageSelectedEvent;

import helper.ConfirmDialog;
import helper.StoragePaths;

import net.csdn.roundview.RoundLinearLayout;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import util.EventTracker;
import util.FileUtil;
import util.MediaFileUtil;
import util.QrCodeUtil;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;
import top.tordedor.foundation.view.PressedLinearLayout;

public class QrCodeActivity extends DdpActivity implements View.OnClickListener {

    /**
     * The first two views are the tap targets and thumbnails for the logo and main pictures;
     * qrPreview shows the generated code.
     */
    private PressedImageView logoImageView, mainImageView, qrPreview;
    /**
     * Visible until the first generation gets past the input check, then hidden for the rest of
     * the screen's life.
     */
    private TextView placeholderText;
    private EditText contentInput, sizeInput;
    /**
     * Black-on-white is the starting scheme; the picker popup or a typed hex value replaces it,
     * and every generation reads the current value.
     */
    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * logoBitmap and mainBitmap stay null until the user picks an image and are passed to the
     * generator as they are; qrBitmap is the last generated code and the only thing the save
     * action writes.
     */
    private Bitmap logoBitmap, mainBitmap, qrBitmap;

    /**
     * Opens the screen with no extras; every setting starts at its default.
     */
    public static void startQrCode(Activity act) {
        act.startActivity(new Intent(act, QrCodeActivity.class));
    }

    /**
     * Combines the text, the size and all four colour and image fields into one code, so a change
     * from any source always yields a code that reflects every current setting.
     */
    private void generateQrCode() {
        Bitmap codeBitmap;
        String content = contentInput.getText().toString();
        String size = sizeInput.getText().toString();
        // If either field is empty, a notice is shown and the method returns early, so the
        // previous qrBitmap and preview stay as they were.
        if (TextUtils.isEmpty(size) || TextUtils.isEmpty(content)) {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.data_notice5));
            return;
        }
        // The size watcher replaces any value above 2048, or too large for an int, with "2048", so
        // this parse sees only numbers.
        int width = Integer.parseInt(size);
        // A typed "0" would request a zero-sized image, so it is raised to 1 and a 1x1 code is
        // requested instead.
        if (width == 0) {
            width = 1;
        }
        placeholderText.setVisibility(View.GONE);
        // The same width is passed for both dimensions, so the requested image is square, e.g. a
        // size of "300" requests 300x300.
        codeBitmap = QrCodeUtil.createQrCode(content, width, width, "UTF-8", "H", "1", foregroundColor, backgroundColor, logoBitmap, 0.2f, mainBitmap);
        // The result is kept in a field so the save menu action can write exactly what is being
        // previewed.
        qrBitmap = codeBitmap;
        qrPreview.setImageBitmap(codeBitmap);
    }

    @Override
    protected void initView() {
        // Sets up the toolbar with an up arrow, records a page-view event, and wires every input
        // so that each change regenerates the code.
        Toolbar myToolBar = findViewById(R.id.toolBar);
        myToolBar.setTitle(getString(R.string.qr_code));
        setSupportActionBar(myToolBar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        EventTracker.trackEvent(EventTracker.PAGE_QR_CODE);

        placeholderText = findViewById(R.id.qrPlaceholder);
        contentInput = findViewById(R.id.contentInput);
        sizeInput = findViewById(R.id.sizeInput);
        // Caps the size field while the user types, so generateQrCode never receives a value above
        // 2048.
        sizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field itself rather than the Editable argument; both refer to the same
                // text here.
                String size = sizeInput.getText().toString();
                if (TextUtils.isEmpty(size)) {
                    return;
                }
                int value;
                // Text too long for an int, such as "99999999999", fails to parse and is treated
                // as Integer.MAX_VALUE, so the cap below still catches it.
                try {
                    value = Integer.parseInt(size);
                } catch (NumberFormatException e) {
                    value = Integer.MAX_VALUE;
                }
                if (value > 2048) {
                    // setText fires this watcher again, but "2048" does not pass the greater-than
                    // check, so the rewrite cannot loop.
                    sizeInput.setText("2048");
                    ToastUtil.show(MApplication.getInstance(), "二维码最大不能超过2048");
                }
            }
        });
        logoImageView = findViewById(R.id.logoImageView);
        mainImageView = findViewById(R.id.mainImageView);
        qrPreview = findViewById(R.id.qrPreview);

        logoImageView.setOnClickListener(this);
        mainImageView.setOnClickListener(this);

        PressedLinearLayout foregroundOption = findViewById(R.id.foregroundOption);
        RoundLinearLayout foregroundPreview = findViewById(R.id.foregroundPreview);
        // Offers two ways to set the foreground colour: index 0 opens a colour picker popup and
        // index 1 asks for a typed hex value.
        foregroundOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showListDialog(QrCodeActivity.this, getString(R.string.select_color), Arrays.<CharSequence>asList(getString(R.string.text_pick), getString(R.string.text_write)), new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int i) {
                        if (i == 0) {
                            // The popup always opens at white, whatever the current colour is, and
                            // has alpha disabled, so a picked colour is opaque; the swatch, the
                            // field and the code are all updated from it.
                            new top.defaults.colorpicker.ColorPickerPopup.Builder(QrCodeActivity.this).initialColor(Color.WHITE).enableBrightness(true).enableAlpha(false).okTitle(getString(R.string.ok)).cancelTitle(getString(R.string.cancel)).showIndicator(true).showValue(false).build().show(foregroundOption, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                @Override
                                public void onColorPicked(int color) {
                                    foregroundPreview.setBackgroundColor(color);
                                    foregroundColor = color;
                                    generateQrCode();
                                }
                            });
                        } else if (i == 1) {
                            // Typed colour entry, e.g. "#FF0000" gives opaque red.
                            InputDialog.show(QrCodeActivity.this, getString(R.string.text_write), QrCodeActivity.this.getString(R.string.pls_write), getString(R.string.ok), getString(R.string.cancel)).setOnOkButtonClickListener(new OnInputConfirmListener() {
                                @Override
                                public boolean onInputConfirm(BaseDialog dialog, View v, String content) {
                                    // Empty input skips all updates and returns false. Text
                                    // without a leading '#', or text rejected by Color.parseColor,
                                    // shows a notice and returns true instead.
                                    if (!TextUtils.isEmpty(content)) {
                                        if (!content.startsWith("#")) {
                                            ToastUtil.show(MApplication.getInstance(), getString(R.string.pls_enter_true_color));
                                            return true;
                                        }
                                        try {
                                            // Color.parseColor takes six or eight hex digits after
                                            // '#' and throws otherwise, e.g. "#F00" lands in the
                                            // catch. An eight-digit value can carry alpha, which
                                            // the popup cannot.
                                            int color = Color.parseColor(content);
                                            foregroundPreview.setBackgroundColor(color);
                                            foregroundColor = color;
                                            generateQrCode();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.show(MApplication.getInstance(), getString(R.string.pls_enter_true_color));
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });
            }
        });
        PressedLinearLayout backgroundOption = findViewById(R.id.backgroundOption);
        RoundLinearLayout backgroundPreview = findViewById(R.id.backgroundPreview);
        // Mirrors the foreground option, but writes backgroundColor and backgroundPreview.
        backgroundOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showListDialog(QrCodeActivity.this, getString(R.string.select_color), Arrays.<CharSequence>asList(getString(R.string.text_pick), getString(R.string.text_write)), new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int i) {
                        if (i == 0) {
                            // Like the foreground popup, it starts at white with alpha disabled.
                            new top.defaults.colorpicker.ColorPickerPopup.Builder(QrCodeActivity.this).initialColor(Color.WHITE).enableBrightness(true).enableAlpha(false).okTitle(getString(R.string.ok)).cancelTitle(getString(R.string.cancel)).showIndicator(true).showValue(false).build().show(backgroundOption, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                                @Override
                                public void onColorPicked(int color) {
                                    backgroundPreview.setBackgroundColor(color);
                                    backgroundColor = color;
                                    generateQrCode();
                                }
                            });
                        } else if (i == 1) {
                            // Same validation as the foreground entry: empty input returns false,
                            // and a missing '#' or an unparseable value shows a notice and returns
                            // true.
                            InputDialog.show(QrCodeActivity.this, getString(R.string.text_write), QrCodeActivity.this.getString(R.string.pls_write), getString(R.string.ok), getString(R.string.cancel)).setOnOkButtonClickListener(new OnInputConfirmListener() {
                                @Override
                                public boolean onInputConfirm(BaseDialog dialog, View v, String content) {
                                    if (!TextUtils.isEmpty(content)) {
                                        if (!content.startsWith("#")) {
                                            ToastUtil.show(MApplication.getInstance(), getString(R.string.pls_enter_true_color));
                                            return true;
                                        }
                                        try {
                                            int color = Color.parseColor(content);
                                            backgroundPreview.setBackgroundColor(color);
                                            backgroundColor = color;
                                            generateQrCode();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.show(MApplication.getInstance(), getString(R.string.pls_enter_true_color));
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Nothing to load up front; all setup happens in initView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_qr_code;
    }

    /**
     * Both thumbnails open the media picker with a type tag. The tag comes back as
     * ImageSelectedEvent.type and decides which bitmap is replaced.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logoImageView:
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_QRCODE_LOGO", 1);
                return;
            case R.id.mainImageView:
                MediaPickerActivity.start(this, 3, "TYPE_IMAGE_QRCODE_MAIN", 1);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qrcode, menu);
        return true;
    }

    /**
     * Runs on the main thread. ImageUtil.getBitmap declares ExecutionException and
     * InterruptedException, meaning it waits for a result, so decoding is moved to an IO thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        if ("TYPE_IMAGE_QRCODE_LOGO".equals(event.type)) {
            ThreadManager.getIO().execute(new Runnable() {
                public void run() {
                    try {
                        // Only the first selected file is used.
                        String path = event.mediaFiles.get(0).getPath();
                        logoBitmap = ImageUtil.getBitmap(QrCodeActivity.this, path);
                        // The thumbnail update and regeneration touch views, so they are posted
                        // back to the UI thread after decoding.
                        QrCodeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                logoImageView.setImageBitmap(logoBitmap);
                                generateQrCode();
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if ("TYPE_IMAGE_QRCODE_MAIN".equals(event.type)) {
            ThreadManager.getIO().execute(new Runnable() {
                public void run() {
                    // The path is read outside the try block here, but the flow is otherwise the
                    // same as for the logo.
                    String path = event.mediaFiles.get(0).getPath();
                    try {
                        mainBitmap = ImageUtil.getBitmap(QrCodeActivity.this, path);
                        QrCodeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                mainImageView.setImageBitmap(mainBitmap);
                                generateQrCode();
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A null item is treated as handled. The save, regenerate and up-arrow items are told apart by
     * their ids.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return true;
        }
        int itemId = item.getItemId();
        // Writes qrBitmap as a PNG at quality 100 under a generated name in the image directory,
        // then offers to open RecordActivity.
        if (itemId == 2131296359) {
            if (qrBitmap != null) {
                String savePath = StoragePaths.getImageDir() + "/" + FileUtil.generateFileName() + ".png";
                boolean res = BitmapUtil.saveBitmapFile(qrBitmap, savePath, Bitmap.CompressFormat.PNG, 100);
                // The media scan request is made whether or not the write succeeded.
                MediaFileUtil.scanFiles(this, new String[]{savePath}, null);
                if (res) {
                    new ConfirmDialog().show(this, String.format(getString(R.string.save_data_text), savePath), new OnDialogButtonListener() {
                        public boolean onClick(BaseDialog dialog, View v) {
                            RecordActivity.startRecord(QrCodeActivity.this);
                            return false;
                        }
                    }, new OnDialogButtonListener() {
                        public boolean onClick(BaseDialog dialog, View v) {
                            return false;
                        }
                    });
                } else {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.save_error2));
                }
            } else {
                // Nothing has been generated yet, so there is nothing to save.
                ToastUtil.show(MApplication.getInstance(), getString(R.string.no_record));
            }
        } else if (itemId == 2131296354) {
            // Rebuilds the code from the current fields, e.g. after editing the text, since typing
            // alone does not trigger generation.
            generateQrCode();
        } else if (itemId == android.R.id.home) {
            // The toolbar up arrow behaves like the back button.
            onBackPressed();
        }
        return true;
    }
}
