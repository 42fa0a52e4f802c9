/*
 * Shows one local image given by path and uploads it on demand, putting the returned URL in a text
 * view that the copy button sends to the clipboard. initView finds the views and wires the
 * buttons, initData loads the preview, and uploadAndShowUrl sends the file through UploadUtil with
 * the tag "temp".
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import callback.UploadCallback;

import java.io.File;

import net.csdn.roundview.RoundImageView;

import helper.UploadUtil;
import helper.UserManager;

import util.EventTracker;
import util.ToastUtil;

import dialog.LoadingDialog;

import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.ImageUtil;

public class Image2UrlActivity extends DdpActivity {

    private String filePath;
    private RoundImageView imageView;
    private TextView urlText;

    public static void launch(Activity activity, String filePath) {
        Intent starter = new Intent(activity, Image2UrlActivity.class);
        starter.putExtra("FILE_PATH", filePath);
        activity.startActivity(starter);
    }

    @Override
    protected void initData() {

        // A missing extra, an empty path or a file that no longer exists leaves the preview blank;
        // the upload button still calls uploadAndShowUrl with that same path.
        filePath = getIntent().getStringExtra("FILE_PATH");

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (!new File(filePath).exists()) {
          return;
        }

        // imageView is assigned in initView, so this line needs initView to have run before
        // initData.
        ImageUtil.loadImage(imageView, filePath);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.images_2_url_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // VIP users do not see the tips view.
        if (UserManager.isVip()) {
            findViewById(R.id.tips_info_view).setVisibility(View.GONE);
        }

        imageView = findViewById(R.id.src_image_view);
        urlText = findViewById(R.id.result_url_text_view);

        findViewById(R.id.copy_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = urlText.getText().toString();
                // Before any upload the text is empty, so a tap copies nothing and shows no toast.
                if (!TextUtils.isEmpty(url)) {
                    ClipBoardUtil.copyTextOnClipBoard(Image2UrlActivity.this, url);
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.copy_success_tips));
                }
            }
        });

        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.upload_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAndShowUrl();
            }
        });

        EventTracker.trackEvent(EventTracker.IMAGE_2_URL);

    }

    /**
     * Only the success callback is handled here: it fills in the URL, shows a toast and dismisses
     * the loading dialog.
     */
    private void uploadAndShowUrl() {
        UploadUtil.upload(this, filePath, "temp", new UploadCallback() {
            @Override
            public void onUploaded(String url) {
                urlText.setText(url);
                ToastUtil.showInfo(MApplication.getInstance(), getString(R.string.upload_success_tips));
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image2url;
    }

}
