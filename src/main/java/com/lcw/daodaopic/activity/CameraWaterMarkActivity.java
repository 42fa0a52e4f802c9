/*
 * Lets the user put a weather-and-location watermark on the first image passed in through the
 * "IMAGE_LIST" intent extra, and save the result as a JPEG. initData decodes that image on the IO
 * thread. It then goes back to the UI thread to show the image, attach the CameraWatermarkView
 * overlay to the preview and bind a WatermarkData, built either from defaults or from the JSON
 * stored under "IMAGE_CAMERA_PARAMS_CONFIG". The settings sheet and the edit dialogs change the
 * overlay's WatermarkData, write it back to that preference and rebind it, so the overlay and the
 * stored config stay in step. saveImage renders the overlay onto sourceBitmap and writes the file.
 */
package com.lcw.daodaopic.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.view.camerawatermark.AddressPicker;
import com.lcw.daodaopic.view.camerawatermark.CameraWatermarkView;
import com.lcw.daodaopic.view.camerawatermark.WatermarkData;
import com.lcw.daodaopic.view.camerawatermark.WatermarkRenderer;
import com.lcw.daodaopic.view.camerawatermark.WeatherPicker;

import dialog.BaseDialog;

import dialog.BottomDialog;
import dialog.InputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import helper.ConfirmDialog;
import helper.StoragePaths;
import helper.UserManager;

import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.SPUtil;

public class CameraWaterMarkActivity extends DdpActivity {
    /**
     * Images parsed from the intent extra; only the first one's path is loaded, and the list size
     * only decides which hint text is shown.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();
    private String imagePath;
    private TextView hintView;
    private ImageView previewView;
    private CameraWatermarkView watermarkView;
    /**
     * Decoded image, assigned on the UI thread once loading ends; it stays null until then, and
     * saveImage hands it to WatermarkRenderer as it is.
     */
    private Bitmap sourceBitmap;

    @Override
    protected int bindLayout() {
        return R.layout.activity_camera_watermark;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dialog_title_camera);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hintView = findViewById(R.id.tv_hint);
        previewView = findViewById(R.id.iv_image);
        watermarkView = findViewById(R.id.overlay);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bt_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is built anew on each press, and its labels are filled from the
                // overlay's current data, so they show edits made earlier.
                BottomDialog bottomDialog = BottomDialog.build(CameraWaterMarkActivity.this, R.layout.layout_bottom_camera_config, new BottomDialog.DialogViewBinder() {
                    @Override
                    public void onBind(BottomDialog dialog, View v) {
                        TextView cityView = v.findViewById(R.id.city);
                        TextView districtView = v.findViewById(R.id.district);
                        TextView conditionView = v.findViewById(R.id.condition);
                        TextView addressView = v.findViewById(R.id.address);
                        TextView weatherView = v.findViewById(R.id.weather);
                        WatermarkData cameraWatermarkData = watermarkView.getCameraWatermarkData();
                        cityView.setText(cameraWatermarkData.getCity());
                        districtView.setText(cameraWatermarkData.getDistrict());
                        conditionView.setText(cameraWatermarkData.getCondition());
                        addressView.setText(cameraWatermarkData.getAddress());
                        weatherView.setText(cameraWatermarkData.getWeather());
                        v.findViewById(R.id.choose_address).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker always opens on AddressPicker.getDefaultCity(), not
                                // on the stored city; a selection updates the sheet labels, the
                                // overlay's data object and the saved preference, then rebinds the
                                // overlay.
                                AddressPicker.show(CameraWaterMarkActivity.this, AddressPicker.getDefaultCity(), new AddressPicker.OnAddressSelectedListener() {
                                    @Override
                                    public void onSelected(String city, String district) {
                                        cityView.setText(city);
                                        districtView.setText(district);
                                        WatermarkData configData = watermarkView.getCameraWatermarkData();
                                        configData.setCity(city);
                                        configData.setDistrict(district);
                                        SPUtil.put(MApplication.getInstance(), "IMAGE_CAMERA_PARAMS_CONFIG", GsonUtil.beanToGson(configData));
                                        watermarkView.bindData(configData);
                                    }
                                });
                            }
                        });
                        v.findViewById(R.id.choose_weather).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same flow as the address picker: it opens on the default
                                // condition, and the chosen value is stored as the condition
                                // field, not the free-text weather field.
                                WeatherPicker.show(CameraWaterMarkActivity.this, WeatherPicker.getDefaultCondition(), new WeatherPicker.OnWeatherSelectedListener() {
                                    @Override
                                    public void onSelected(String weather) {
                                        conditionView.setText(weather);
                                        WatermarkData configData = watermarkView.getCameraWatermarkData();
                                        configData.setCondition(weather);
                                        SPUtil.put(MApplication.getInstance(), "IMAGE_CAMERA_PARAMS_CONFIG", GsonUtil.beanToGson(configData));
                                        watermarkView.bindData(configData);
                                    }
                                });
                            }
                        });

                        // The "address" key tells showEditDialog which field to prefill and
                        // overwrite.
                        v.findViewById(R.id.config_address).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEditDialog("请输入地点，如厦门市思明区·中山街道", "address");
                            }
                        });

                        // The "weather" key edits the free-text weather line, separate from the
                        // condition set by WeatherPicker above.
                        v.findViewById(R.id.config_weather).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEditDialog("请输入天气，如晴 20°", "weather");
                            }
                        });
                    }
                });

                bottomDialog.setAlign(BaseDialog.Align.BOTTOM);
                bottomDialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        // A missing or empty extra takes the else branch, which shows a toast and closes. A list
        // that parses to null or empty skips loading, so no image is shown.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            List<MediaFile> mediaFileList = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
            if (mediaFileList != null && !mediaFileList.isEmpty()) {
                mediaFiles.addAll(mediaFileList);
                // Only index 0 is loaded, even when several images were passed in.
                imagePath = mediaFiles.get(0).getPath();

                // The decode runs on the IO pool. The bitmap and all view work are posted back
                // through runOnUiThread, because views may only be touched on the main thread.
                ThreadManager.getIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = ImageUtil.getBitmap(CameraWaterMarkActivity.this, imagePath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sourceBitmap = bitmap;
                                    previewView.setImageBitmap(sourceBitmap);
                                    // The overlay is attached only after the preview holds the
                                    // bitmap, and data is bound after attaching, in that order.
                                    watermarkView.attachTo(previewView);

                                    // An empty default means no config has been saved yet. In that
                                    // case the picker defaults are used, with the fixed
                                    // placeholders "未知地理位置" for the address and "晴 20°" for the
                                    // weather.
                                    String configJson = (String) SPUtil.get(MApplication.getInstance(), "IMAGE_CAMERA_PARAMS_CONFIG", "");
                                    WatermarkData data;
                                    if (TextUtils.isEmpty(configJson)) {
                                        data = new WatermarkData(WeatherPicker.getDefaultCondition(), AddressPicker.getDefaultCity(), AddressPicker.getDefaultDistrict(), "未知地理位置", "晴 20°");
                                    } else {
                                        WatermarkData configData = GsonUtil.gsonToBean(configJson, WatermarkData.class);
                                        // The five parsed fields are copied into a new
                                        // WatermarkData instead of binding the parsed object
                                        // itself.
                                        data = new WatermarkData(configData.getCondition(), configData.getCity(), configData.getDistrict(), configData.getAddress(), configData.getWeather());
                                    }
                                    watermarkView.bindData(data);
                                }
                            });
                        } catch (ExecutionException | InterruptedException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_get_images_failed));
                                    finish();
                                }
                            });
                        }
                    }
                });

                // This runs right after the load is scheduled, without waiting for it. A VIP with
                // exactly one image sees no hint, a VIP with several sees the VIP hint, and a
                // non-VIP always sees the plain hint.
                if (UserManager.isVip()) {
                    if (mediaFiles.size() == 1) {
                        hintView.setVisibility(View.GONE);
                    } else {
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText(getString(R.string.text_clip_hint_vip));
                    }
                } else {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(getString(R.string.text_clip_hint));
                }
            }
        } else {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_get_images_failed));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed and action_save runs saveImage; returning true
        // marks every item as handled, including unknown ones.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_save) {
                saveImage();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the overlay's bitmap when the screen is destroyed; the null check covers a destroy
        // before initView assigned the field.
        if (watermarkView != null) {
            watermarkView.releaseBitmap();
        }
    }

    private void saveImage() {
        // Built as image dir + separator + generated name + ".jpeg", so a generated name "x" gives
        // "<image dir>/x.jpeg".
        String savePath = StoragePaths.getImageDir() + File.separator + FileUtil.generateFileName() + "." + "jpeg";
        //把水印相关添加到图片上，再返回bitmap
        Bitmap bitmap = WatermarkRenderer.render(this, previewView, sourceBitmap, watermarkView);
        // If the renderer returns null, nothing is written and no message is shown.
        if (bitmap != null) {
            //保存bitmap
            if (BitmapUtil.saveBitmapFile(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100)) {
                MediaFileUtil.scanFiles(CameraWaterMarkActivity.this, new String[]{savePath}, null);
                // The first button opens RecordActivity; the second only closes the dialog.
                new ConfirmDialog().show(this,
                        getString(R.string.dialog_save_success), new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        RecordActivity.startRecord(CameraWaterMarkActivity.this);
                        return false;
                    }
                }, new OnDialogButtonListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        return false;
                    }
                });
            } else {
                ToastUtil.show(MApplication.getInstance(), getString(R.string.toast_save_failed));
            }
        }
    }

    /**
     * 弹出编辑框
     */
    private void showEditDialog(String title, String type) {
        // This is the overlay's own data object, so the confirm callback changes it in place
        // before saving and rebinding it.
        WatermarkData configData = watermarkView.getCameraWatermarkData();
        InputDialog dialog = InputDialog.build(this);
        dialog.setHintText(getString(R.string.input_hint1));
        dialog.setTitle(title);
        // Only "address" and "weather" prefill the input; any other key leaves it unset.
        switch (type) {
            case "address":
                dialog.setInputText(configData.getAddress());
                break;
            case "weather":
                dialog.setInputText(configData.getWeather());
                break;
        }

        dialog.setCancelButton(getString(R.string.del_hint));
        dialog.setOkButton(getString(R.string.confirm));

//设置输入确认的回调
        dialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
            @Override
            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) { //inputStr-输入框的内容
                // With any other key no field changes, but the data is still saved and rebound.
                switch (type) {
                    case "address":
                        configData.setAddress(inputStr);
                        break;
                    case "weather":
                        configData.setWeather(inputStr);
                        break;
                }

                // Saves first and then rebinds, so the preference and the overlay hold the same
                // values when the dialog closes.
                SPUtil.put(MApplication.getInstance(), "IMAGE_CAMERA_PARAMS_CONFIG", GsonUtil.beanToGson(configData));
                watermarkView.bindData(configData);
                dialog.dismiss();
                return false;
            }
        });
        dialog.show();
    }
}
