/*
 * Builds a camera-style caption strip (device model, signature, exposure line, time or location,
 * logo) for photos picked elsewhere, previews it under the first photo, and renders one strip per
 * photo when saving. Caption values come from buildParams, which merges EXIF data from the photo
 * with five records stored as JSON under IMAGE_LEI_CA_PARAMS_CONFIG; a record marked as retained
 * overrides what EXIF gives. The edit dialog, editParam and applyLogo change those records and
 * write them back, while refreshPreview re-reads them into the preview views. On save,
 * generateWatermarkImages draws each strip into a cache JPEG, posts the photo and strip path pairs
 * to the exif endpoint, and hands the returned list to WatermarkTask on the IO thread.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.entity.LeiCaParamsEntity;
import com.lcw.daodaopic.entity.LeiCaParamsRecordEntity;
import com.lcw.daodaopic.entity.LeiCaPhotoEntity;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.StringEntity;

import listener.ChoiceListener;
import listener.OnDialogButtonListener;
import listener.OnInputConfirmListener;

import dialog.BaseDialog;

import dialog.CustomDialog;
import dialog.DialogHelper;
import dialog.InputDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import callback.WatermarkProgressListener;

import event.CameraLogoEvent;
import event.ImageSelectedEvent;

import helper.ConfirmDialog;
import helper.ResponseDecoder;
import helper.UrlBuilder;
import helper.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import task.WatermarkTask;

import util.CacheDirUtil;
import util.EventTracker;
import util.FileUtil;
import util.ToastUtil;

import top.tordedor.foundation.R;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.BitmapUtil;
import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.SPUtil;

/**
 * The preview views and the theme and time flags are read back when strips are rendered, and
 * paramRecords is replaced on each buildParams call, so the click handlers work on the list from
 * the latest refresh.
 */
public class LeiCaWaterMarkActivity extends DdpActivity {

    /**
     * Photos passed in through the IMAGE_LIST extra; entry 0 drives the preview, and the first
     * rendered strip takes its text straight from the preview views.
     */
    private List<MediaFile> selectedMedia = new ArrayList<>();
    /**
     * Five records in a fixed order: 0 device model, 1 signature, 2 exposure line, 3 time, 4 logo
     * file path. Every handler reaches a field by that index, so the order must match the one
     * buildParams creates. It is null until the first buildParams call.
     */
    private List<LeiCaParamsRecordEntity> paramRecords;
    private TextView tipText;
    private RelativeLayout backgroundLayout;
    private ImageView mainImageView;
    private ImageView thumbnailImageView;
    private ImageView logoImageView;
    private TextView phoneText;
    private TextView signText;
    private TextView paramsText;
    private TextView timeText;
    private String currentImagePath;
    /**
     * 0 means light (white background) and 1 dark (black background); toggleTheme flips it, and
     * generateWatermarkImages applies the same colours to each rendered strip so the saved output
     * matches the preview.
     */
    private int darkMode = 0;
    private FloatingActionButton editFab;
    private FloatingActionButton themeFab;
    /**
     * Rebuilt on every tap of editFab; the reset and time handlers dismiss it, and so does
     * applyLogo once a new logo arrives.
     */
    private CustomDialog editDialog;
    TextView resetText;
    TextView dialogPhoneText;
    TextView dialogSignText;
    TextView dialogParamsText;
    TextView dialogTimeText;
    ImageView dialogPreviewImage;
    private TextView phoneLockText;
    private TextView signLockText;
    private TextView paramsLockText;
    private TextView timeLockText;
    private TextView logoLockText;
    /**
     * When true, buildParams replaces the time text with GPS coordinates if all four GPS tags are
     * present; when false the capture time is kept. Flipped from a row in the edit dialog.
     */
    private boolean showTime = true;
    private TextView showTimeText;
    /**
     * Decoded on the IO thread by refreshPreview or applyLogo; generateWatermarkImages puts it on
     * each strip only when it is non-null and the logo file exists, otherwise the bundled drawable
     * stays.
     */
    private Bitmap logoBitmap;
    /**
     * Created once in initView and reused by every save: shown when rendering starts and dismissed
     * when the server reply is handled.
     */
    private ProgressDialog progressDialog;

    /**
     * The selection travels only as JSON in the IMAGE_LIST extra, which initData parses back; a
     * missing or empty extra makes initData show an error and finish.
     */
    public static void launch(Activity activity, List<MediaFile> selectedMedia) {
        Intent intent = new Intent(activity, LeiCaWaterMarkActivity.class);
        intent.putExtra("IMAGE_LIST", GsonUtil.beanToGson(selectedMedia));
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_lei_ca_water_mark;
    }

    @Override
    protected void initData() {
        // Uses views bound in initView, so those must be assigned first. A list that parses to
        // null or to nothing leaves the screen open with no image loaded.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))) {
            List<MediaFile> imageList = GsonUtil.gsonToList(getIntent().getStringExtra("IMAGE_LIST"), MediaFile.class);
            if (imageList != null && !imageList.isEmpty()) {
                selectedMedia.addAll(imageList);
                // The first photo's path feeds refreshPreview, which reads its EXIF to fill the
                // caption.
                currentImagePath = selectedMedia.get(0).getPath();
                ImageUtil.loadImage(thumbnailImageView, currentImagePath);
                ImageUtil.loadImage(mainImageView, currentImagePath);
                refreshPreview();
                // VIP with one photo hides the tip, VIP with several photos shows text_tip_water3,
                // and any non-VIP user sees text_tip_water4.
                if (UserManager.isVip()) {
                    if (selectedMedia.size() == 1) {
                        tipText.setVisibility(View.GONE);
                    } else {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText(getString(R.string.text_tip_water3));
                    }
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getString(R.string.text_tip_water4));
                }
            }
        } else {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.tip_empty_file));
            finish();
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_leica_water_mark);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tipText = findViewById(R.id.tipText);
        backgroundLayout = findViewById(R.id.backgroundLayout);
        mainImageView = findViewById(R.id.mainImageView);
        thumbnailImageView = findViewById(R.id.thumbnailImageView);
        logoImageView = findViewById(R.id.logoImageView);
        phoneText = findViewById(R.id.phoneText);
        signText = findViewById(R.id.signText);
        paramsText = findViewById(R.id.paramsText);
        timeText = findViewById(R.id.timeText);
        editFab = findViewById(R.id.editFab);
        themeFab = findViewById(R.id.themeFab);
        themeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTheme();
            }
        });
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog fields are copied from the preview views, not from paramRecords, so
                // they show the text currently on screen. paramRecords must already be filled by
                // refreshPreview, because the logo and lock rows index into it.
                editDialog = CustomDialog.build(LeiCaWaterMarkActivity.this, R.layout.dialog_add_leiphoto_params, new CustomDialog.DialogViewBinder() {
                    @Override
                    public void onBind(final CustomDialog dialog, View root) {
                        resetText = root.findViewById(R.id.resetText);
                        dialogPhoneText = root.findViewById(R.id.dialogPhoneText);
                        dialogSignText = root.findViewById(R.id.dialogSignText);
                        dialogParamsText = root.findViewById(R.id.dialogParamsText);
                        dialogTimeText = root.findViewById(R.id.dialogTimeText);
                        dialogPreviewImage = root.findViewById(R.id.dialogPreviewImage);
                        dialogPhoneText.setText(phoneText.getText().toString());
                        dialogSignText.setText(signText.getText().toString());
                        dialogParamsText.setText(paramsText.getText().toString());
                        dialogTimeText.setText(timeText.getText().toString());
                        resetText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //重置参数
                                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", "");
                                // Clearing the stored JSON makes buildParams create the five
                                // default records, none retained, and save them, so the preview
                                // falls back to EXIF values and the bundled logo.
                                refreshPreview();
                                editDialog.dismiss();
                            }
                        });
                        // An empty path in record 4 means no custom logo, so the dialog shows the
                        // bundled drawable.
                        if (TextUtils.isEmpty(paramRecords.get(4).value)) {
                            dialogPreviewImage.setImageResource(R.drawable.leica_logo);
                        } else {
                            ImageUtil.loadImage(dialogPreviewImage, paramRecords.get(4).value);
                        }
                        phoneLockText = root.findViewById(R.id.phoneLockText);
                        // Each lock row shows whether its record is retained; a retained value
                        // overrides the EXIF-derived one in buildParams.
                        if (paramRecords.get(0).isLock) {
                            phoneLockText.setText(getString(R.string.text_is_retain));
                        } else {
                            phoneLockText.setText(getString(R.string.text_is_not_retain));
                        }
                        signLockText = root.findViewById(R.id.signLockText);
                        if (paramRecords.get(1).isLock) {
                            signLockText.setText(getString(R.string.text_is_retain));
                        } else {
                            signLockText.setText(getString(R.string.text_is_not_retain));
                        }
                        paramsLockText = root.findViewById(R.id.paramsLockText);
                        if (paramRecords.get(2).isLock) {
                            paramsLockText.setText(getString(R.string.text_is_retain));
                        } else {
                            paramsLockText.setText(getString(R.string.text_is_not_retain));
                        }
                        timeLockText = root.findViewById(R.id.timeLockText);
                        if (paramRecords.get(3).isLock) {
                            timeLockText.setText(getString(R.string.text_is_retain));
                        } else {
                            timeLockText.setText(getString(R.string.text_is_not_retain));
                        }
                        logoLockText = root.findViewById(R.id.logoLockText);
                        if (paramRecords.get(4).isLock) {
                            logoLockText.setText(getString(R.string.text_is_retain));
                        } else {
                            logoLockText.setText(getString(R.string.text_is_not_retain));
                        }
                        // Each lock toggle flips isLock in memory and saves the whole list; the
                        // preview is not refreshed here, so the effect shows at the next
                        // refreshPreview.
                        phoneLockText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (paramRecords.get(0).isLock) {
                                    phoneLockText.setText(getString(R.string.text_is_not_retain));
                                    paramRecords.get(0).isLock = false;
                                } else {
                                    phoneLockText.setText(getString(R.string.text_is_retain));
                                    paramRecords.get(0).isLock = true;
                                }
                                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
                            }
                        });
                        signLockText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (paramRecords.get(1).isLock) {
                                    signLockText.setText(getString(R.string.text_is_not_retain));
                                    paramRecords.get(1).isLock = false;
                                } else {
                                    signLockText.setText(getString(R.string.text_is_retain));
                                    paramRecords.get(1).isLock = true;
                                }
                                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
                            }
                        });
                        paramsLockText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (paramRecords.get(2).isLock) {
                                    paramsLockText.setText(getString(R.string.text_is_not_retain));
                                    paramRecords.get(2).isLock = false;
                                } else {
                                    paramsLockText.setText(getString(R.string.text_is_retain));
                                    paramRecords.get(2).isLock = true;
                                }
                                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
                            }
                        });
                        // This row toggles the in-memory showTime flag rather than a record; its
                        // handler refreshes the preview at once and closes the dialog.
                        showTimeText = root.findViewById(R.id.showTimeText);
                        if (showTime) {
                            showTimeText.setText(R.string.text_is_retain2);
                        } else {
                            showTimeText.setText(R.string.text_is_not_retain2);
                        }
                        showTimeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (showTime) {
                                    showTime = false;
                                } else {
                                    showTime = true;
                                }
                                refreshPreview();
                                editDialog.dismiss();
                            }
                        });
                        timeLockText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (paramRecords.get(3).isLock) {
                                    timeLockText.setText(getString(R.string.text_is_not_retain));
                                    paramRecords.get(3).isLock = false;
                                } else {
                                    timeLockText.setText(getString(R.string.text_is_retain));
                                    paramRecords.get(3).isLock = true;
                                }
                                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
                            }
                        });
                        logoLockText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (paramRecords.get(4).isLock) {
                                    logoLockText.setText(getString(R.string.text_is_not_retain));
                                    paramRecords.get(4).isLock = false;
                                } else {
                                    logoLockText.setText(getString(R.string.text_is_retain));
                                    paramRecords.get(4).isLock = true;
                                }
                                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
                            }
                        });
                        // Each edit row passes its dialog field, its preview view and its record
                        // index to editParam.
                        root.findViewById(R.id.editPhoneText).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editParam(getString(R.string.text_camera), dialogPhoneText, phoneText, 0);
                            }
                        });
                        root.findViewById(R.id.editSignText).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editParam(getString(R.string.text_sign), dialogSignText, signText, 1);
                            }
                        });
                        root.findViewById(R.id.editParamsText).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editParam(getString(R.string.text_define_params), dialogParamsText, paramsText, 2);
                            }
                        });
                        root.findViewById(R.id.editTimeText).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editParam(getString(R.string.text_time), dialogTimeText, timeText, 3);
                            }
                        });
                        // A picked logo reaches applyLogo as a CameraLogoEvent, which writes
                        // record 4 and closes this dialog.
                        root.findViewById(R.id.editImageLogo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CameraLogoDownloadLIstActivity.start(LeiCaWaterMarkActivity.this);
                            }
                        });
                    }
                });
                editDialog.setAlign(BaseDialog.Align.BOTTOM);
                editDialog.show();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在生成相机水印图");
        EventTracker.trackEvent(EventTracker.LEICA_WATER_MARK);
    }

    /**
     * Only the preview is recoloured here; in light mode the signature and time use the fafasi
     * colour, in dark mode everything is white, the same scheme generateWatermarkImages applies.
     */
    private void toggleTheme() {
        if (darkMode == 0) {
            darkMode = 1;
            themeFab.setIcon(R.drawable.ic_dark);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.black));
            phoneText.setTextColor(getResources().getColor(R.color.white));
            signText.setTextColor(getResources().getColor(R.color.white));
            paramsText.setTextColor(getResources().getColor(R.color.white));
            timeText.setTextColor(getResources().getColor(R.color.white));
        } else {
            darkMode = 0;
            themeFab.setIcon(R.drawable.ic_light);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
            phoneText.setTextColor(getResources().getColor(R.color.black));
            signText.setTextColor(getResources().getColor(R.color.fafasi));
            paramsText.setTextColor(getResources().getColor(R.color.black));
            timeText.setTextColor(getResources().getColor(R.color.fafasi));
        }
    }

    /**
     * Starts from fixed defaults, overwrites them with values parsed from the photo's EXIF, then
     * lets retained stored records win. As a side effect it replaces paramRecords and, when
     * nothing is stored, creates and saves the defaults. Called for the preview and for every
     * photo after the first when rendering.
     */
    private LeiCaParamsEntity buildParams(String path) {
        String phone = Build.MODEL;
        String sign = "Photo by PhotoTool";
        String params = "23mm f/1.9 1/250 ISO1000";
        String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
        String logo = "";
        // Snapshot of the stored records, taken before anything is written in this call.
        String localParams = (String) SPUtil.get(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", "");
        // When nothing is stored, the defaults are saved but localParams stays empty, so the
        // override block at the end is skipped and nothing is treated as retained.
        if (TextUtils.isEmpty(localParams)) {
            paramRecords = new ArrayList<>();
            paramRecords.add(new LeiCaParamsRecordEntity("phone", phone, false));
            paramRecords.add(new LeiCaParamsRecordEntity("sign", sign, false));
            paramRecords.add(new LeiCaParamsRecordEntity("params", params, false));
            paramRecords.add(new LeiCaParamsRecordEntity("time", time, false));
            paramRecords.add(new LeiCaParamsRecordEntity("logo", logo, false));
            SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
        }
        // An exception inside this block, such as a non-numeric exposure value, jumps to the
        // catch: fields already assigned, like the model or raw EXIF time, keep their new values
        // while later ones, like params, keep their defaults.
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            if (!TextUtils.isEmpty(model)) {
                phone = model;
            }
            String focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            String exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String fnumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            String isoSpeedRatings = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            // Prefers the original capture time and falls back to the general DATETIME tag.
            time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (TextUtils.isEmpty(time)) {
                time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            }
            String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitude_ref = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longitude_ref = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            // With showTime on, coordinates are used only when latitude, longitude and both
            // reference letters are all present; otherwise the capture time stays.
            if (showTime) {
                // the location, when present, replaces the capture time
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(latitude_ref) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(longitude_ref)) {
                    StringBuffer photoLatLong = new StringBuffer();
                    // EXIF stores a coordinate as three rationals separated by commas: degrees,
                    // minutes, seconds. Degrees and minutes keep only the numerator; seconds are
                    // divided out to two decimals. Example: "10/1,20/1,3050/100" with ref N gives
                    // 10°20’30.50“N.
                    String[] latitudes = latitude.split(",");
                    for (int i = 0; i < latitudes.length; i++) {
                        if (i == 0) {
                            photoLatLong.append(latitudes[i].split("/")[0] + "°");
                        }
                        if (i == 1) {
                            photoLatLong.append(latitudes[i].split("/")[0] + "’");
                        }
                        if (i == 2) {
                            float sec = Float.valueOf(latitudes[i].split("/")[0]) / Float.valueOf(latitudes[i].split("/")[1]);
                            String secStr = String.format("%.2f", sec);
                            photoLatLong.append(secStr + "“");
                        }
                    }
                    photoLatLong.append(latitude_ref);
                    photoLatLong.append(" ");
                    // Longitude follows the same rules after a space, e.g. "5/1,6/1,700/100" with
                    // ref E appends 5°6’7.00“E.
                    String[] longitudes = longitude.split(",");
                    for (int i = 0; i < longitudes.length; i++) {
                        if (i == 0) {
                            photoLatLong.append(longitudes[i].split("/")[0] + "°");
                        }
                        if (i == 1) {
                            photoLatLong.append(longitudes[i].split("/")[0] + "’");
                        }
                        if (i == 2) {
                            float sec = Float.valueOf(longitudes[i].split("/")[0]) / Float.valueOf(longitudes[i].split("/")[1]);
                            String secStr = String.format("%.2f", sec);
                            photoLatLong.append(secStr + "“");
                        }
                    }
                    photoLatLong.append(longitude_ref);
                    time = photoLatLong.toString();
                }
            }
            // Focal length arrives as a rational; it is divided and cut to four characters:
            // "4710/1000" gives "4.71", "26/1" gives "26.0". A parse failure keeps the default 23.
            String focalLengthText = "23";
            if (!TextUtils.isEmpty(focalLength)) {
                try {
                    String[] focalParts = focalLength.split("/");
                    String focalText = String.valueOf(Float.parseFloat(focalParts[0]) / Float.parseFloat(focalParts[1]));
                    if (!TextUtils.isEmpty(focalText) && focalText.length() > 4) {
                        focalText = focalText.substring(0, 4);
                    }
                    focalLengthText = focalText;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The F-number string is cut to four characters, so "2.2000" shows as "2.20"; a
            // missing tag gives 1.9.
            if (TextUtils.isEmpty(fnumber)) {
                fnumber = "1.9";
            } else {
                if (fnumber.length() > 4) {
                    fnumber = fnumber.substring(0, 4);
                }
            }
            // A missing, "0" or zero-valued exposure falls back to the default before the
            // reciprocal is taken; a non-numeric value throws in parseDouble and ends the EXIF
            // block.
            if (TextUtils.isEmpty(exposureTime)) {
                exposureTime = "0.02";//1/50
            } else {
                if ("0".equals(exposureTime)) {
                    exposureTime = "0.02";
                } else if (Double.parseDouble(exposureTime) == 0) {
                    exposureTime = "0.02";
                }
            }
            // The int cast truncates the reciprocal: 0.003 s gives 333.33 and is shown as 1/333.
            String shutterDenominator = "0.02";
            try {
                // The exposure is shown as a reciprocal: 0.004 s gives 1/250.
                shutterDenominator = String.valueOf((int) (1 / Double.parseDouble(exposureTime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing ISO tag shows as 1000.
            if (TextUtils.isEmpty(isoSpeedRatings)) {
                isoSpeedRatings = "1000";
            }
            if (!TextUtils.isEmpty(time)) {
                // EXIF separates the date parts with colons; replacing only the first two colons
                // turns those into dots and leaves the time-of-day colons, matching the yyyy.MM.dd
                // HH:mm:ss fallback. A location string has no colons, so it passes through
                // unchanged.
                time = time.replaceFirst(":", ".").replaceFirst(":", ".");
            } else {
                time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
            }
            // Example: focal "4.71", F-number "1.79", exposure 0.02 and ISO "200" give "4.71mm
            // f/1.79 1/50 ISO200".
            params = String.format("%smm f/%s 1/%s ISO%s", focalLengthText, fnumber, shutterDenominator, isoSpeedRatings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取本地记录
        if (!TextUtils.isEmpty(localParams)) {
            // Stored records replace paramRecords here, so handlers see the saved state. Overrides
            // apply only when the parsed list has exactly five entries; otherwise the EXIF-derived
            // values stand.
            paramRecords = GsonUtil.gsonToList(localParams, LeiCaParamsRecordEntity.class);
            if (paramRecords != null && paramRecords.size() == 5) {
                if (paramRecords.get(0).isLock) {
                    phone = paramRecords.get(0).value;
                }
                if (paramRecords.get(1).isLock) {
                    sign = paramRecords.get(1).value;
                }
                if (paramRecords.get(2).isLock) {
                    params = paramRecords.get(2).value;
                }
                if (paramRecords.get(3).isLock) {
                    time = paramRecords.get(3).value;
                }
                // For the logo, an unretained record is blanked in memory only; the blank reaches
                // storage the next time any handler saves the list.
                if (paramRecords.get(4).isLock) {
                    logo = paramRecords.get(4).value;
                } else {
                    paramRecords.get(4).value = "";
                }
            }
        }
        return new LeiCaParamsEntity(phone, sign, params, time, logo);
    }

    /**
     * Recomputes the caption for currentImagePath and pushes it into the preview views, so text
     * typed through editParam is replaced by EXIF values unless that record is retained. A custom
     * logo is shown scaled and also decoded into logoBitmap for rendering.
     */
    private void refreshPreview() {
        LeiCaParamsEntity entity = buildParams(currentImagePath);
        phoneText.setText(entity.phone);
        signText.setText(entity.sign);
        paramsText.setText(entity.params);
        timeText.setText(entity.time);
        if (TextUtils.isEmpty(entity.logo)) {
            ImageUtil.loadImage(logoImageView, R.drawable.leica_logo);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the logo's pixel size without loading pixels. The loop
            // then halves both sides until each is under 1000: 2400x1600 becomes 1200x800, then
            // 600x400.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(entity.logo, options);
            if (options.outWidth >= 1000 || options.outHeight >= 1000) {
                while (options.outWidth >= 1000 || options.outHeight >= 1000) {
                    options.outWidth = options.outWidth / 2;
                    options.outHeight = options.outHeight / 2;
                }
                ImageUtil.loadImage(logoImageView, entity.logo, options.outWidth, options.outHeight);
            } else {
                ImageUtil.loadImage(logoImageView, entity.logo);
            }
            // The bitmap is loaded off the main thread and lands in logoBitmap when ready; until
            // then rendered strips keep the bundled logo.
            ThreadManager.getIO().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logoBitmap = ImageUtil.getBitmap(LeiCaWaterMarkActivity.this, entity.logo, options.outWidth, options.outHeight);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    /**
     * Home acts as back and the share item opens the save choices; true is returned for every
     * item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.action_share) {
                showSaveOptions();
            }
        }
        return true;
    }

    /**
     * Users not logged in are sent to the login screen and nothing is saved. List positions map to
     * task arguments: 0 runs type 0 without upload, 1 runs type 1 without upload, 2 runs type 1
     * with upload; the last two need VIP, and non-VIP users get the membership screen and a toast
     * instead.
     */
    private void showSaveOptions() {
        if (!UserManager.isLoggedIn()) {
            LoginActivity.start(this);
        } else {
            DialogHelper.showListDialog(this, Arrays.asList(getString(R.string.text_save_to_folder_local),
                getString(R.string.text_save_to_compress), getString(R.string.text_save_to_original_size),
                getString(R.string.text_save_to_original_pic)), new ChoiceListener() {
                @Override
                public void onChoice(String text, int position) {
                    switch (position) {
                        case 0: {
                            generateWatermarkImages(0, false);
                        }
                        break;
                        case 1: {
                            if (UserManager.isVip()) {
                                generateWatermarkImages(1, false);
                            } else {
                                OpenVipActivity.start(LeiCaWaterMarkActivity.this);
                                ToastUtil.show(MApplication.getInstance(), getString(R.string.text_cloud_storage_length_limit));
                            }
                        }
                        break;
                        case 2: {
                            if (UserManager.isVip()) {
                                generateWatermarkImages(1, true);
                            } else {
                                OpenVipActivity.start(LeiCaWaterMarkActivity.this);
                                ToastUtil.show(MApplication.getInstance(), getString(R.string.text_cloud_storage_length_limit));
                            }
                        }
                        break;
                    }
                }
            });
        }
    }

    /**
     * Main-thread delivery matters because applyLogo touches views and the edit dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCameraLogoEvent(CameraLogoEvent event) {
        applyLogo(event);
    }

    /**
     * Only the first selected image is used; its title and path become a logo event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectedEvent(ImageSelectedEvent event) {
        applyLogo(new CameraLogoEvent(event.mediaFiles.get(0).getTitle(), event.mediaFiles.get(0).getPath()));
    }

    /**
     * Needs an open edit dialog and filled paramRecords, since it writes to the dialog preview and
     * dismisses editDialog. It saves the new path in record 4 but leaves the retain flag as it
     * was, so the logo survives the next refresh only if record 4 is retained.
     */
    private void applyLogo(final CameraLogoEvent event) {
        paramRecords.get(4).value = event.path;
        SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
        ImageUtil.loadImage(dialogPreviewImage, paramRecords.get(4).value);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(event.path, options);
        if (options.outWidth >= 1000 || options.outHeight >= 1000) {
            // Unlike the halving in refreshPreview, a large logo is divided by one integer factor
            // so its longer side lands near 400: 2400x1600 gives factors 6 and 4, the larger 6
            // wins, size 400x266.
            int scale1 = (int) (options.outWidth * 1f / 400);
            int scale2 = (int) (options.outHeight * 1f / 400);
            int realScale = Math.max(scale1, scale2);
            options.outWidth = options.outWidth / realScale;
            options.outHeight = options.outHeight / realScale;
            ImageUtil.loadImage(logoImageView, event.path, options.outWidth, options.outHeight);
        } else {
            ImageUtil.loadImage(logoImageView, event.path);
        }
        // Same off-thread decode as in refreshPreview, at the size just computed; the result feeds
        // rendered strips through logoBitmap.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    logoBitmap = ImageUtil.getBitmap(LeiCaWaterMarkActivity.this, event.path, options.outWidth, options.outHeight);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        editDialog.dismiss();
    }

    /**
     * Clears the cache directory into which generateWatermarkImages writes the strip JPEGs.
     */
    @Override
    protected void onDestroy() {
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    /**
     * valueText is the dialog field, previewText the matching preview view, and index picks the
     * record. Confirming updates both views and saves the value, but does not set the retain flag.
     */
    private void editParam(String field, final TextView valueText, final TextView previewText, final int index) {
        InputDialog inputDialog = InputDialog.build(LeiCaWaterMarkActivity.this);
        inputDialog.setTitle(getString(R.string.text_please_input));
        inputDialog.setMessage(field);
        inputDialog.setInputText(valueText.getText().toString());
        inputDialog.setOkButton(getString(R.string.text_confirm));
        inputDialog.setCancelButton(getString(R.string.text_cancel));
        inputDialog.setOnOkButtonClickListener(new OnInputConfirmListener() {
            @Override
            public boolean onInputConfirm(BaseDialog baseDialog, View v, String inputStr) {
                valueText.setText(inputStr);
                previewText.setText(inputStr);
                paramRecords.get(index).value = inputStr;
                SPUtil.put(MApplication.getInstance(), "IMAGE_LEI_CA_PARAMS_CONFIG", GsonUtil.beanToGson(paramRecords));
                return false;
            }
        });
        inputDialog.show();
    }

    /**
     * Renders one caption strip per selected photo off-screen, in selection order, and collects
     * photo and strip path pairs; only strips that save successfully go into the request. type and
     * needUpload are passed unchanged to WatermarkTask.
     */
    private void generateWatermarkImages(final int type, final boolean needUpload) {
        progressDialog.show();
        final List<LeiCaPhotoEntity> list = new ArrayList<>();
        // Read once, so every strip uses the same logo, and the layout choice below depends on it.
        final String logo = paramRecords.get(4).value;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        for (int i = 0; i < selectedMedia.size(); i++) {
            View view;
            //是否自定义了相机logo
            if (!TextUtils.isEmpty(logo)) {
                File custom = new File(logo);
                if (custom.exists()) {
                    BitmapFactory.decodeFile(logo, options);
                    // Integer division of the logo's width by its height picks the layout: 300x200
                    // gives 1 and the horizontal layout, 800x200 gives 4 and the vertical one. No
                    // custom logo, or a missing file, also means horizontal.
                    if (options.outWidth / options.outHeight < 2) {
                        view = View.inflate(LeiCaWaterMarkActivity.this, R.layout.view_leica_horizontal, null);
                    } else {
                        view = View.inflate(LeiCaWaterMarkActivity.this, R.layout.view_leica_vertical, null);
                    }
                } else {
                    view = View.inflate(LeiCaWaterMarkActivity.this, R.layout.view_leica_horizontal, null);
                }
            } else {
                view = View.inflate(LeiCaWaterMarkActivity.this, R.layout.view_leica_horizontal, null);
            }
            RelativeLayout backgroundLayout = view.findViewById(R.id.backgroundLayout);
            ImageView logoImageView = view.findViewById(R.id.logoImageView);
            TextView phoneText = view.findViewById(R.id.phoneText);
            TextView signText = view.findViewById(R.id.signText);
            TextView paramsText = view.findViewById(R.id.paramsText);
            TextView timeText = view.findViewById(R.id.timeText);
            // Every strip starts with the four texts of the preview, including edits made in the
            // dialog.
            phoneText.setText(this.phoneText.getText());
            signText.setText(this.signText.getText());
            paramsText.setText(this.paramsText.getText());
            timeText.setText(this.timeText.getText());
            logoImageView.setImageResource(R.drawable.leica_logo);
            if (!TextUtils.isEmpty(logo)) {
                File custom = new File(logo);
                if (custom.exists()) {
                    if (logoBitmap != null) {
                        logoImageView.setImageBitmap(logoBitmap);
                    }
                }
            }
            if (darkMode == 1) {
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.black));
                phoneText.setTextColor(getResources().getColor(R.color.white));
                signText.setTextColor(getResources().getColor(R.color.white));
                paramsText.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.white));
            } else {
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
                phoneText.setTextColor(getResources().getColor(R.color.black));
                signText.setTextColor(getResources().getColor(R.color.fafasi));
                paramsText.setTextColor(getResources().getColor(R.color.black));
                timeText.setTextColor(getResources().getColor(R.color.fafasi));
            }
            String path = selectedMedia.get(i).getPath();
            // For later photos the exposure line and time come from their own EXIF, while model
            // and signature stay as on the preview; buildParams re-reads the stored records, so
            // retained values still win.
            if (i != 0) {
                LeiCaParamsEntity entity = buildParams(path);
                paramsText.setText(entity.params);
                timeText.setText(entity.time);
            }
            // A view never attached to a window must be measured and laid out before it can be
            // drawn, so it is forced to exactly 1200 x 80 dp and laid out again at the measured
            // size.
            view.layout(0, 0, DisplayUtil.dip2px(LeiCaWaterMarkActivity.this, 1200), DisplayUtil.dip2px(LeiCaWaterMarkActivity.this, 80));
            int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtil.dip2px(LeiCaWaterMarkActivity.this, 1200), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtil.dip2px(LeiCaWaterMarkActivity.this, 80), View.MeasureSpec.EXACTLY);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // The file name suffix is the photo's 1-based position in the selection.
            String targetPath = CacheDirUtil.getCacheDir() + "/" + FileUtil.generateFileName() + "_" + (i + 1) + ".jpeg";
            //生成相机水印图
            if (BitmapUtil.saveBitmapFile(BitmapUtil.loadBitmapFromView(backgroundLayout), targetPath, Bitmap.CompressFormat.JPEG, 100)) {
                list.add(new LeiCaPhotoEntity(path, targetPath));
            }
        }
        //提交到服务器
        Map<String, String> params = new HashMap<>();
        // The request carries only the method name and the JSON list of photo and strip path
        // pairs.
        params.put("method", "leica");
        params.put("data", GsonUtil.beanToGson(list));
        // A transport failure dismisses the progress dialog and shows the error text as a toast.
        new HttpUtil().doPost(UrlBuilder.build(ApiUrls.exifApiPath), params, new StringCallBack() {
            @Override
            public void onFailed(String errorInfo) {
                progressDialog.dismiss();
                ToastUtil.show(MApplication.getInstance(), errorInfo);
            }

            @Override
            public void onSuccess(String jsonData) {
                // The body goes through ResponseDecoder before JSON parsing; only code 200
                // continues, and any other code or an unparsable body ends with just the dialog
                // closing.
                StringEntity stringEntity = GsonUtil.gsonToBean(ResponseDecoder.decode(jsonData), StringEntity.class);
                if (stringEntity != null) {
                    if (stringEntity.getCode() == 200) {
                        List<LeiCaPhotoEntity> photoList = GsonUtil.gsonToList(stringEntity.getData(), LeiCaPhotoEntity.class);
                        if (photoList == null || photoList.isEmpty()) {
                            ToastUtil.show(MApplication.getInstance(), "相机水印图生成失败，请联系开发者 ");
                        } else {
                            // WatermarkTask runs on the IO pool with the server's photo list, the
                            // chosen type and upload flag; its listener reports progress counts
                            // and the finished file paths.
                            ThreadManager.getIO().execute(new WatermarkTask(LeiCaWaterMarkActivity.this, photoList, type, needUpload, new WatermarkProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    // The progress/total counter is shown only when more than one
                                    // photo was selected.
                                    if (selectedMedia.size() > 1) {
                                        progressDialog.setMessage(String.format("正在生成水印水印图..%s/%s", progress, selectedMedia.size()));
                                    }
                                }

                                @Override
                                public void onComplete(List<String> waterMarkFiles) {
                                    String successMsg = "";
                                    // A single output names its saved path in the message, several
                                    // outputs get a generic text; the confirm button opens the
                                    // record screen and the other just closes.
                                    if (waterMarkFiles.size() == 1) {
                                        String path = waterMarkFiles.get(0);
                                        successMsg = String.format(getString(R.string.text_save_success), path);
                                    } else {
                                        successMsg = getString(R.string.text_save_success4);
                                    }
                                    new ConfirmDialog().show(LeiCaWaterMarkActivity.this, successMsg, new OnDialogButtonListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            RecordActivity.startRecord(LeiCaWaterMarkActivity.this);
                                            return false;
                                        }
                                    }, new OnDialogButtonListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            return false;
                                        }
                                    });
                                }
                            }));
                        }
                    }
                }
                // Runs right after WatermarkTask is scheduled, not after it finishes, and on every
                // success path whatever the code.
                progressDialog.dismiss();
            }
        });
    }
}
