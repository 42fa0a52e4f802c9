/*
 * Entry screen for three PDF tools: rendering a picked PDF to images, building a PDF from picked
 * images, and OCR on a single picked image. The PDF route goes through a file picker, and its
 * result returns in onActivityResult. There PickiT turns the returned Uri into a path, which is
 * checked to be a PDF before Pdf2ImageActivity opens. The two image routes hand off to
 * MediaPickerActivity with a type string and a maximum count.
 */
package com.lcw.daodaopic.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.ArrayList;

import helper.ImageCountUtil;
import helper.ConfigManager;

import util.FilePickerUtil;
import util.MediaFileUtil;
import util.ToastUtil;

public class PdfTypeActivity extends DdpActivity {

    @Override
    protected int bindLayout() {
        return R.layout.activity_pdf_type;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_pdf_type);
        toolbar.setTitle(R.string.title_pdf);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.layout_pdf_2_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is the one defined on NewMainActivity, and onActivityResult
                // below matches on it.
                FilePickerUtil.pickFile(PdfTypeActivity.this,
                        "application/pdf", NewMainActivity.REQUEST_CODE_PICK_PDF);
            }
        });
        findViewById(R.id.layout_image_2_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number of images that can be picked is capped by ImageCountUtil.getMaxCount.
                MediaPickerActivity.start(PdfTypeActivity.this, 0,
                        "TYPE_IMAGE_2_PDF", ImageCountUtil.getMaxCount());
            }
        });

        // A config value of "none" hides the OCR entry. Its click listener below is still set, but
        // a view that is gone receives no clicks.
        if ("none".equals(ConfigManager.getParam("PARAMS_AI_OCR_TYPE"))) {
            findViewById(R.id.layout_pdf_ocr).setVisibility(View.GONE);
        }

        findViewById(R.id.layout_pdf_ocr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OCR takes exactly one image.
                MediaPickerActivity.start(PdfTypeActivity.this, 0,
                        "TYPE_IMAGE_2_OCR", 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored and resultCode is not checked, so a pick that returns no
        // data is caught only by the null test.
        if (requestCode == NewMainActivity.REQUEST_CODE_PICK_PDF) {
            if (data != null && data.getData() != null) {
                PickiT pickIt = new PickiT(PdfTypeActivity.this,
                        new PickiTCallbacks() {
                            @Override
                            public void PickiTonCompleteListener(String s, boolean b, boolean b1, boolean b2, String s1) {
                                // Only the first String argument, the resolved path, is used;
                                // non-PDF files get the file_type_error toast.
                                if (MediaFileUtil.isPdfFile(s)) {
                                    Pdf2ImageActivity.start(PdfTypeActivity.this, s);
                                } else {
                                    ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.file_type_error));
                                }
                            }

                            // Only single-file picks are made, so the remaining callbacks are left
                            // empty.
                            @Override
                            public void PickiTonMultipleCompleteListener(ArrayList<String> arrayList, boolean b, String s) {
                            }

                            @Override
                            public void PickiTonProgressUpdate(int i) {
                            }

                            @Override
                            public void PickiTonUriReturned() {
                            }

                            @Override
                            public void PickiTonStartListener() {
                            }
                        }, PdfTypeActivity.this);
                pickIt.getPath(data.getData(), Build.VERSION.SDK_INT);
            } else {
                ToastUtil.show(MApplication.getInstance(), MApplication.getInstance().getString(R.string.file_type_error));
            }
        }
    }

    @Override
    protected void initData() {
    }
}
