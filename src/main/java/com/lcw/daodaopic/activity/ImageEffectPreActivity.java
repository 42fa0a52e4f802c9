package com.lcw.daodaopic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.TempImagePaths;
import com.lcw.daodaopic.view.SlideMaskView;

import listener.OnDialogButtonListener;
import dialog.BaseDialog;

import java.io.File;
import java.util.List;

import helper.ConfirmDialog;
import helper.UserManager;

import util.CameraLauncher;
import util.EventTracker;
import util.ToastUtil;

import top.tordedor.foundation.utils.SPUtil;

public class ImageEffectPreActivity extends DdpActivity {
    /**
     * The type travels only as a string extra; initData ends the activity at once if it is missing
     * or empty.
     */
    public static void start(Activity activity,String type){
        Intent intent = new Intent(activity, ImageEffectPreActivity.class);
        intent.putExtra("TYPE",type);
        activity.startActivity(intent);
    }

    /**
     * Set once in initData and read later by both button listeners and by onActivityResult.
     */
    private String type;

    private Toolbar toolbar;
    private TextView leftTitleView;
    private TextView rightTitleView;
    private SlideMaskView slideMaskView;

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_effect_pre;
    }

    @Override
    protected void initData() {
        // An empty type finishes the activity and returns, so the layout task is never posted.
        type = getIntent().getStringExtra("TYPE");
        if (TextUtils.isEmpty(type)){
            finish();
            return;
        }

        slideMaskView.setVisibility(View.VISIBLE);
        // Posting to the view defers this work until after layout. Before that, getWidth and
        // getHeight can return 0, and the scale computed below would then shrink the view to 0 by
        // 0.
        slideMaskView.post(new Runnable() {
            @Override
            public void run() {
                // Titles, texts and drawables change only for the two known types; any other value
                // keeps the toolbar title set in initView.
                int leftRes = 0;
                int rightRes = 0;
                switch (type){
                    case "TYPE_IMAGE_EFFECT_IMAGE_SEG":
                        toolbar.setTitle(R.string.string_image_seg);
                        leftTitleView.setText(getString(R.string.string_user_photo));
                        rightTitleView.setText(getString(R.string.string_processing_photo));
                        leftRes = R.mipmap.ic_image_seg_left;
                        rightRes = R.mipmap.ic_image_seg_right;
                        break;
                    case "TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR":
                        toolbar.setTitle(R.string.string_image_seg_avatar);
                        leftTitleView.setText(getString(R.string.string_user_photo_avatar));
                        rightTitleView.setText(getString(R.string.string_processing_avatar));
                        leftRes = R.mipmap.ic_image_seg_left_avatar;
                        rightRes = R.mipmap.ic_image_seg_right_avatar;
                        break;
                }
                BitmapDrawable leftDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), leftRes));
                BitmapDrawable rightDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), rightRes));

                //根据图片尺寸大小,修改显示view的尺寸大小
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideMaskView.getLayoutParams();
                int viewWidth = slideMaskView.getWidth();
                int viewHeight = slideMaskView.getHeight();
                int picWidth = rightDrawable.getBitmap().getWidth();
                int picHeight = rightDrawable.getBitmap().getHeight();
                float scaleWidth = 1.0f * viewWidth / picWidth;
                float scaleHeight = 1.0f * viewHeight / picHeight;
                // Taking the smaller ratio fits the picture inside the view without cropping. For
                // example, a 1080x1200 view and a 720x960 picture give ratios 1.5 and 1.25, so the
                // scale is 1.25 and the view becomes 900x1200.
                float scaleViewWH = Math.min(scaleWidth, scaleHeight);
                // The cast truncates, so the new size can be up to one pixel below the exact
                // product.
                int changeWidth = (int)(picWidth * scaleViewWH);
                int changeHeight = (int)(picHeight * scaleViewWH);
                layoutParams.width = changeWidth;
                layoutParams.height = changeHeight;
                slideMaskView.setLayoutParams(layoutParams);

                slideMaskView.setDrawableLeft(leftDrawable);
                slideMaskView.setDrawableRight(rightDrawable);
                slideMaskView.setArrowVisible(true);
                slideMaskView.setDelimiterColor(Color.WHITE);
            }
        });
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.app_bar_toolbar);
        toolbar.setTitle(R.string.string_image_seg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        slideMaskView = findViewById(R.id.slide_view);

        leftTitleView = findViewById(R.id.tv_left_title);
        rightTitleView = findViewById(R.id.tv_right_title);

        findViewById(R.id.btn_user_photo).setOnClickListener(v -> {
            // A user who is not logged in only gets the login screen; after logging in they have
            // to tap the button again.
            if (!UserManager.isLoggedIn()){
                LoginActivity.start(ImageEffectPreActivity.this);
            }else {
                // If the permission is already granted, the request round-trip is skipped and the
                // camera opens directly.
                boolean mPermission = XXPermissions.isGrantedPermission(ImageEffectPreActivity.this, Manifest.permission.CAMERA);
                if (mPermission){
                    // The type is stored in the shared TempImagePaths before the camera starts.
                    // The granted callback below does the same, so both paths leave that field
                    // set.
                    TempImagePaths.sourceImagePath = type;
                    CameraLauncher.openCamera(ImageEffectPreActivity.this);
                    return;
                }
                XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                TempImagePaths.sourceImagePath = type;
                                CameraLauncher.openCamera(ImageEffectPreActivity.this);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // On denial the user gets a hint and is sent to the permission
                                // screen through XXPermissions; the camera is not opened.
                                ToastUtil.showInfo(MApplication.getInstance(),getString(R.string.string_hint_permission_camera));
                                XXPermissions.startPermissionActivity(ImageEffectPreActivity.this, permissions);
                            }
                        });
            }
        });

        findViewById(R.id.btn_album).setOnClickListener(v -> {
            if (!UserManager.isLoggedIn()){
                LoginActivity.start(ImageEffectPreActivity.this);
            }else {
                // The flag defaults to true, so the tip appears until it is first confirmed.
                Boolean showCopyRightTip = (Boolean) SPUtil.get(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", true);
                if (showCopyRightTip) {
                    new ConfirmDialog().show(this, getString(R.string.string_copyright_tip_welcome),
                            getString(R.string.string_dialog_text_1), getString(R.string.string_dialog_text_2), new OnDialogButtonListener() {
                                @Override
                                public boolean onClick(BaseDialog dialog, View v) {
                                    // The flag is cleared only in this confirm callback; the other
                                    // button gets null, so dismissing that way shows the tip again
                                    // next time.
                                    SPUtil.put(MApplication.getInstance(), "PARAMS_DOWNLOAD_COPY_RIGHT_TIP", false);
                                    MediaPickerActivity.start(ImageEffectPreActivity.this, 0, type, 1);
                                    return false;
                                }
                            }, null);
                } else {
                    MediaPickerActivity.start(ImageEffectPreActivity.this, 0, type, 1);
                }
            }
        });

        // 页面日志
        EventTracker.trackEvent(EventTracker.IMAGE_EFFECT_PRE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result delivered to this activity is handled here.
        // The path comes from the shared static field, not from the returned Intent.
        if (resultCode == Activity.RESULT_OK){
            String imagePath = TempImagePaths.resultImagePath;
            File imageFile = new File(imagePath);
            // Both segmentation types move on to ImageSegActivity; other types ignore the result.
            if (imageFile.exists() && ("TYPE_IMAGE_EFFECT_IMAGE_SEG_AVATAR".equals(type) || "TYPE_IMAGE_EFFECT_IMAGE_SEG".equals(type))){
                // The left title text, set in initData for the current type, is passed on as the
                // first argument.
                ImageSegActivity.start(ImageEffectPreActivity.this,leftTitleView.getText().toString(),imagePath,type);
            }
        }
    }
}
