/*
 * Edits the EXIF metadata of images passed as a JSON list of MediaFile under "IMAGE_LIST".
 * initData keeps only paths that MediaFileUtil.isExifSupported accepts and fills the form from the
 * first kept image. When more than one image was passed, it switches to multi-image mode and locks
 * width, height and orientation. The confirm menu item runs saveExif, which posts the kept paths
 * to the exif API. For each path in the decoded response list, it writes the current form values
 * with ExifUtil.writeExif. initData uses the fields bound in initView, so it needs initView to
 * have run first.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.entity.StringEntity;

import dialog.LoadingDialog;
import dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ResponseDecoder;
import helper.UrlBuilder;

import util.EventTracker;
import util.ExifUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class ImageExifEditActivity extends DdpActivity {
    /**
     * The list is serialized to a JSON string because the Intent carries it as a single string
     * extra.
     */
    public static void start(Activity activity, List<MediaFile> list){
        Intent intent = new Intent(activity, ImageExifEditActivity.class);
        intent.putExtra("IMAGE_LIST",GsonUtil.beanToGson(list));
        activity.startActivity(intent);
    }

    private TextView hintView;
    private TextView multiImageHintView;

    private EditText imageWidthEdit;
    private EditText imageHeightEdit;
    private EditText orientationEdit;
    private EditText makeEdit;
    private EditText modelEdit;
    private EditText isoEdit;
    private EditText gpsLatitudeEdit;
    private EditText gpsLongitudeEdit;
    private EditText dateTimeEdit;
    private EditText artistEdit;
    private EditText descriptionEdit;
    private EditText copyrightEdit;
    private EditText userCommentEdit;

    /**
     * Holds only the supported paths, in input order. The first one fills the form, and the whole
     * list is sent to the server on save.
     */
    private List<String> imagePaths = new ArrayList<>();

    /*多图模式Flag*/
    private boolean multiImageMode = false;

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_exif_edit;
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("IMAGE_LIST"))){
            String jsonStr = getIntent().getStringExtra("IMAGE_LIST");
            List<MediaFile> imageList = GsonUtil.gsonToList(jsonStr,MediaFile.class);
            // An empty or unparsable list returns early, leaving the hint hidden and every field
            // blank.
            if (imageList == null || imageList.isEmpty()){
                return;
            }

            for (int i=0;i<imageList.size();i++){
                if (MediaFileUtil.isExifSupported(imageList.get(i).getPath())){
                    imagePaths.add(imageList.get(i).getPath());
                }
            }

            // The mode depends on the count before filtering. For example, if two images are
            // passed and one is not supported, imagePaths holds one path, but multi-image mode is
            // still on and the toast below is shown.
            if (imageList.size() > 1){
                //多图模式
                multiImageMode = true;
            }

            // A size mismatch means at least one image was dropped by isExifSupported.
            if (imageList.size() != imagePaths.size()){
                ToastUtil.showInfo(MApplication.getInstance(),"已自动排除非JPG/WEBP格式图片");
            }

            if (multiImageMode) {
                hintView.setVisibility(View.VISIBLE);
                multiImageHintView.setVisibility(View.VISIBLE);
                disableFixedFields();
            } else {
                hintView.setVisibility(View.GONE);
            }

            // If every image was dropped, the form stays empty.
            if (!imagePaths.isEmpty()) {
                fillExif(imagePaths.get(0));
            }
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.app_bar_toolbar);
        toolbar.setTitle(R.string.string_image_exif_edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        multiImageHintView = findViewById(R.id.tv_multi_hint);

        hintView = findViewById(R.id.tv_fixed_hint);
        // The hint text is set here but stays hidden until initData finds more than one image.
        hintView.setText("温馨提示：多图模式下仅展示第一张照片参数，照片基础信息禁止编辑。");
        hintView.setGravity(Gravity.LEFT);
        hintView.setVisibility(View.GONE);

        // EXIF 基础信息
        imageWidthEdit = findViewById(R.id.et_image_width);
        imageHeightEdit = findViewById(R.id.et_image_height);
        orientationEdit = findViewById(R.id.et_orientation);

        // 拍摄参数
        makeEdit = findViewById(R.id.et_make);
        modelEdit = findViewById(R.id.et_model);
        isoEdit = findViewById(R.id.et_iso);
        gpsLatitudeEdit = findViewById(R.id.et_gps_latitude);
        gpsLongitudeEdit = findViewById(R.id.et_gps_longitude);
        dateTimeEdit = findViewById(R.id.et_date_time);

        // 可编辑元数据
        artistEdit = findViewById(R.id.et_artist);
        descriptionEdit = findViewById(R.id.et_image_description);
        copyrightEdit = findViewById(R.id.et_copyright);
        userCommentEdit = findViewById(R.id.et_user_comment);

        // 操作日志
        EventTracker.trackEvent(EventTracker.IMAGE_EXIF_EDIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_toolbar_confirm_edit,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones neither branch handles.
        if (item != null){
            if (item.getItemId() == android.R.id.home){
                onBackPressed();
            }else if (item.getItemId() == R.id.action_confirm){
                saveExif();
            }
        }
        return true;
    }

    private void fillExif(String imagePath) {
        // The form is filled by looking up the display labels used as keys in the map from
        // ExifUtil.readExif. A label that does not match exactly leaves its field empty.
        Map<String, String> metadata = ExifUtil.readExif(imagePath);
        imageWidthEdit.setText(metadata.get("图片宽度"));
        imageHeightEdit.setText(metadata.get("图片高度"));
        orientationEdit.setText(metadata.get("图片旋转角度"));
        makeEdit.setText(metadata.get("相机品牌"));
        modelEdit.setText(metadata.get("相机型号"));
        isoEdit.setText(metadata.get("ISO感光度"));
        gpsLatitudeEdit.setText(metadata.get("GPS纬度"));
        gpsLongitudeEdit.setText(metadata.get("GPS经度"));
        dateTimeEdit.setText(metadata.get("拍摄时间"));
        artistEdit.setText(metadata.get("图片作者"));
        descriptionEdit.setText(metadata.get("图片描述"));
        copyrightEdit.setText(metadata.get("版权信息"));
        userCommentEdit.setText(metadata.get("图片备注"));
    }

    /**
     * Only these three fields are locked, and in multi-image mode saveExif also leaves their
     * values out.
     */
    private void disableFixedFields() {
        imageWidthEdit.setEnabled(false);
        imageHeightEdit.setEnabled(false);
        orientationEdit.setEnabled(false);
    }

    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void saveExif() {
        // 清除输入框焦点
        getWindow().getDecorView().clearFocus();

        LoadingDialog2.show(ImageExifEditActivity.this, getString(R.string.string_save_exif));
        Map<String,String> params = new HashMap<>();
        params.put("method","exif");
        // The paths go to the server as a JSON array, and the files written afterwards are the
        // ones in the response, not imagePaths directly.
        params.put("data",GsonUtil.beanToGson(imagePaths));
        new HttpUtil().doPost(UrlBuilder.build(ApiUrls.exifApiPath), params, new StringCallBack() {
            @Override
            public void onFailed(String errorMessage) {
                // LoadingDialog.dismissLoading is called, although the dialog was opened through
                // LoadingDialog2.
                LoadingDialog.dismissLoading();
                ToastUtil.showError(MApplication.getInstance(),errorMessage);
            }
            @Override
            public void onSuccess(String result) {
                // The raw response is first decoded by ResponseDecoder. Only a parsed entity with
                // code 200 counts as success; anything else falls through to the error toast.
                StringEntity entity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), StringEntity.class);
                if (entity != null && entity.getCode() == 200){
                    List<String> list = GsonUtil.gsonToList(entity.getData(),String.class);
                    // A success code with no paths in the data still counts as failure, so the
                    // loading dialog is dismissed here before returning.
                    if (list == null || list.isEmpty()) {
                        LoadingDialog.dismissLoading();
                        ToastUtil.showError(MApplication.getInstance(),"EXIF信息修改失败，请联系开发者 ");
                        return;
                    }

                    // 修改图片EXIF信息
                    Map<String,String> exifMap = new HashMap<>();
                    for (int i=0;i<list.size() ;i++){
                        String imagePath = list.get(i);
                        // The map is reused for each path and refilled from the form. Every path
                        // therefore gets the same values, read from the fields on each pass.
                        exifMap.clear();
                        // In multi-image mode, writeExif gets no width, height or orientation
                        // values, because those came from the first image only.
                        if (!multiImageMode){
                            // 单图模式 才会传相关参数
                            exifMap.put(ExifInterface.TAG_IMAGE_WIDTH, getTrimmedText(imageWidthEdit));
                            exifMap.put(ExifInterface.TAG_IMAGE_LENGTH, getTrimmedText(imageHeightEdit));
                            exifMap.put(ExifInterface.TAG_ORIENTATION, getTrimmedText(orientationEdit));
                        }
                        exifMap.put(ExifInterface.TAG_MAKE, getTrimmedText(makeEdit));
                        exifMap.put(ExifInterface.TAG_MODEL, getTrimmedText(modelEdit));
                        exifMap.put(ExifInterface.TAG_ISO_SPEED_RATINGS, getTrimmedText(isoEdit));
                        exifMap.put(ExifInterface.TAG_GPS_LATITUDE, getTrimmedText(gpsLatitudeEdit));
                        exifMap.put(ExifInterface.TAG_GPS_LONGITUDE, getTrimmedText(gpsLongitudeEdit));
                        exifMap.put(ExifInterface.TAG_DATETIME, getTrimmedText(dateTimeEdit));
                        // These last four use plain string keys rather than ExifInterface
                        // constants, so ExifUtil.writeExif has to recognize these exact names.
                        exifMap.put("EXIF_ARTIST", getTrimmedText(artistEdit));
                        exifMap.put("EXIF_IMAGE_DESCRIPTION", getTrimmedText(descriptionEdit));
                        exifMap.put("EXIF_COPYRIGHT", getTrimmedText(copyrightEdit));
                        exifMap.put("EXIF_USER_COMMENT", getTrimmedText(userCommentEdit));
                        // Blank fields are still passed as empty strings after trimming.
                        ExifUtil.writeExif(imagePath, exifMap);
                    }
                    ToastUtil.showInfo(MApplication.getInstance(),"图片EXIF信息修改保存成功！");
                } else {
                    ToastUtil.showError(MApplication.getInstance(),"EXIF信息修改失败，请联系开发者 ");
                }
                // Reached on both the 200 and the non-200 branches, so the loading dialog is
                // closed in either case.
                LoadingDialog.dismissLoading();
            }
        });
    }
}
