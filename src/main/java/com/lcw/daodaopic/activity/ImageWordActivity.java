/*
 * Composes an image with editable top and bottom captions and exports either the caption block or
 * the whole canvas as a JPEG. Caption text reaches getImageEditText either as an ImageTextEvent
 * posted through EventBus by the edit dialog or directly from fetchText's network response, and
 * the picture arrives as an ImageSelectedEvent after MediaPickerActivity is started with the
 * TYPE_IMAGE_WORD tag. Two seekbars set the corner radius of the caption block and of the round
 * image. Export hides placeholder captions, captures the chosen view on the IO thread, saves it,
 * and then makes both captions visible again on the UI thread.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import listener.ChoiceListener;

import dialog.DialogHelper;
import dialog.LoadingDialog;
import dialog.WaitDialog;

import java.util.Arrays;
import java.util.List;

import event.ImageSelectedEvent;
import event.ImageTextEvent;

import helper.StoragePaths;

import net.csdn.roundview.RoundImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.FileUtil;
import util.MessageUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedLinearLayout;

public class ImageWordActivity extends DdpActivity {
    /**
     * Whole composition; the export target for the second save option.
     */
    private RelativeLayout canvasLayout;

    /**
     * Caption block holding both texts: tapping it opens the edit dialog, the left seekbar sets
     * its corner radius, and it is captured for option 0 and any unexpected choice.
     */
    private PressedLinearLayout textLayout;
    private TextView topText;
    private TextView bottomText;
    private TextView refreshButton;

    // 图片预览
    private ImageView previewImage;

    /**
     * Shows the same picked image as previewImage, cropped to fill, with its corner radius set by
     * the right seekbar.
     */
    private RoundImageView roundImage;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ImageWordActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_word;
    }

    @Override
    protected void initData() {

    }

    private void fetchText() {
        // The wait dialog is dismissed through LoadingDialog in both callbacks.
        WaitDialog.show(this, R.string.image_word_fetch_ing);
        HttpUtil util = new HttpUtil();
        util.doGet(ApiUrls.IMAGE_WORD_URL, new StringCallBack() {
            @Override
            public void onFailed(String message) {
                LoadingDialog.dismissLoading();
                ToastUtil.showWarning(MApplication.getInstance(), getString(R.string.image_word_fetch_failed));
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismissLoading();
                // The whole response becomes the top caption and bottom is null, so a fetch
                // replaces the top text and clears the bottom one; the handler is called directly
                // here rather than through EventBus.
                getImageEditText(new ImageTextEvent(response, null));
            }
        });
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        toolbar.setTitle(R.string.title_image_word);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        canvasLayout = findViewById(R.id.canvas_layout);
        previewImage = findViewById(R.id.dst_image);
        roundImage = findViewById(R.id.id_src_image);
        textLayout = findViewById(R.id.top_text_layout);
        topText = findViewById(R.id.top_text);
        bottomText = findViewById(R.id.bottom_text);
        refreshButton = findViewById(R.id.refresh);

        textLayout.setOnClickListener(v -> onTextClick(v));

        roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundImage.setOnClickListener(v -> onImageClick(v));

        refreshButton.setOnClickListener(v -> onRefreshClick(v));

        DiscreteSeekBar leftSeekbar = findViewById(R.id.id_left_seekbar);
        leftSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Corner radius follows every progress change, not just the release.
                textLayout.setRadius(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        DiscreteSeekBar rightSeekbar = findViewById(R.id.id_right_seekbar);
        rightSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Same live radius update for the round image.
                roundImage.setRadius(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // 修改状态栏
        mImmersionBar.reset().titleBar(toolbar).fitsSystemWindows(true).init();
    }

    private void onTextClick(View v) {
        // Passes the current captions so the dialog can prefill them, minus the placeholder
        // defaults.
        showEditTextDialog(topText.getText().toString(), bottomText.getText().toString());
    }

    private void onImageClick(View v) {
        // The TYPE_IMAGE_WORD tag is what onImageSelectedEvent checks before loading the result.
        MediaPickerActivity.start(this, 0, "TYPE_IMAGE_WORD", 1);
    }

    private void onRefreshClick(View v) {
        fetchText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getImageEditText(ImageTextEvent event) {
        // Null or empty parts become empty strings, so a missing part clears that caption rather
        // than keeping the old text.
        if (TextUtils.isEmpty(event.top)) {
            topText.setText("");
        } else {
            topText.setText(event.top);
        }
        if (TextUtils.isEmpty(event.bottom)) {
            bottomText.setText("");
        } else {
            bottomText.setText(event.bottom);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_word_menu, menu);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        // 图片文件
        MediaFile mediaFile = event.mediaFiles.get(0);
        String imagePath = mediaFile.getPath();
        if ("TYPE_IMAGE_WORD".equals(event.type)) {
            ImageUtil.loadPreImage(previewImage, imagePath);
            ImageUtil.loadPreImage(roundImage, imagePath);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item != null) {
            int itemId = item.getItemId();
            //返回
            if (itemId == android.R.id.home) {
                onBackPressed();
            } else if (itemId == R.id.action_take_photo) {
                MediaPickerActivity.start(this, 0, "TYPE_IMAGE_WORD", 1);
            } else if (itemId == R.id.action_save) {
                List<CharSequence> items = Arrays.asList(getString(R.string.export_top),
                        getString(R.string.export_bottom));
                DialogHelper.showListDialog(this, getString(R.string.export_choose), items, new ChoiceListener() {
                    @Override
                    public void onChoice(String text, int choice) {
                        // 默认提示文字不导出
                        if (getString(R.string.default_top_text).equals(topText.getText().toString())) {
                            topText.setVisibility(View.INVISIBLE);
                        }
                        if (getString(R.string.default_bottom_text).equals(bottomText.getText().toString())) {
                            bottomText.setVisibility(View.INVISIBLE);
                        }

                        WaitDialog.show(ImageWordActivity.this, getString(R.string.image_word_fetch_ing));
                        // 保存图片
                        ThreadManager.getIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap loadBitmapFromView;
                                // Choice 0 captures the caption block, 1 the whole canvas, and any
                                // other value falls back to the caption block.
                                switch (choice) {
                                    case 0:
                                        loadBitmapFromView = BitmapUtil.loadBitmapFromView(textLayout);
                                        break;
                                    case 1:
                                        loadBitmapFromView = BitmapUtil.loadBitmapFromView(canvasLayout);
                                        break;
                                    default:
                                        loadBitmapFromView = BitmapUtil.loadBitmapFromView(textLayout);
                                        break;
                                }
                                // Path is the image directory plus a fixed prefix and a generated
                                // name, written at JPEG quality 100.
                                String path = StoragePaths.getImageDir() + "/半岛铁盒" + "_" + FileUtil.generateFileName() + ".jpg";
                                // The saved-image notice is sent only when the write succeeds; the
                                // wait dialog is dismissed either way.
                                if (BitmapUtil.saveBitmapFile(loadBitmapFromView, path, Bitmap.CompressFormat.JPEG, 100)) {
                                    MessageUtil.notifyImageSaved(ImageWordActivity.this, path, false);
                                }
                                LoadingDialog.dismissLoading();
                                // The placeholders hidden for the export show again on screen.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both captions become VISIBLE whether or not they were
                                        // hidden and whether or not the save succeeded.
                                        topText.setVisibility(View.VISIBLE);
                                        bottomText.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
        // Returns the base class result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    public void showEditTextDialog(String topTextContent, String bottomTextContent) {
        View view = View.inflate(this, R.layout.layout_edit_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Null listeners here; the positive action is attached after show() below.
        builder.setPositiveButton(R.string.image_word_edit_confirm, null);
        builder.setNegativeButton(R.string.image_word_edit_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();

        EditText topInput = view.findViewById(R.id.top_text_input);
        EditText bottomInput = view.findViewById(R.id.bottom_text_input);

        // Placeholder captions are not copied into the inputs, so the user starts from empty
        // fields instead of the default text.
        if (!TextUtils.isEmpty(topTextContent) && !topTextContent.equals(getString(R.string.default_top_text))) {
            topInput.setText(topTextContent);
        }
        if (!TextUtils.isEmpty(bottomTextContent) && !bottomTextContent.equals(getString(R.string.default_bottom_text))) {
            bottomInput.setText(bottomTextContent);
        }

        // getButton only returns the button once the dialog is shown, and replacing its listener
        // stops the automatic dismiss, so the dialog closes through the explicit dismiss after
        // posting the ImageTextEvent handled by getImageEditText.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            EventBus.getDefault().post(new ImageTextEvent(topInput.getText().toString(), bottomInput.getText().toString()));
            dialog.dismiss();
        });
    }
}
