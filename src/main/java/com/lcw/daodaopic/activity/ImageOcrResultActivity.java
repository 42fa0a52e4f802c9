/*
 * Shows the recognised text from the OCR screen in an editable field and copies it to the
 * clipboard on request. The JSON list passed as an extra is parsed back into lines, and the
 * selected lines are joined, or every line when none is selected.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.BaiDuOcrEntity;

import java.util.List;

import util.ToastUtil;

import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;

/**
 * 图片文字识别结果界面
 */
public class ImageOcrResultActivity extends DdpActivity {

    /**
     * Assigned in initView and filled in initData, so initData relies on initView having run
     * first.
     */
    private EditText resultEditText;

    @Override
    protected int bindLayout() {
        return 2131492945;
    }

    @Override
    protected void initData() {
        // A missing or empty extra closes the screen; a list that fails to parse or is empty
        // leaves the field blank.
        String words = getIntent().getStringExtra("EXPORT_WORD");
        if (!TextUtils.isEmpty(words)) {
            List<BaiDuOcrEntity.WordsResult> wordsResults = GsonUtil.gsonToList(words, BaiDuOcrEntity.WordsResult.class);
            if (wordsResults != null && !wordsResults.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                boolean existSelect = false;
                // Each selected line is followed by a newline, e.g. with A and C selected and B
                // not, the text is A and C on separate lines; with none selected the loop below
                // writes A, B and C.
                for (int i = 0; i < wordsResults.size(); i++) {
                    if (wordsResults.get(i).isSelected()) {
                        stringBuilder.append(wordsResults.get(i).getWords());
                        stringBuilder.append("\n");
                        existSelect = true;
                    }
                }
                if (!existSelect) {
                    for (int i = 0; i < wordsResults.size(); i++) {
                        stringBuilder.append(wordsResults.get(i).getWords());
                        stringBuilder.append("\n");
                    }
                }
                resultEditText.setText(stringBuilder.toString());
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initView() {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(2131820659);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resultEditText = findViewById(R.id.et_result);
        //复制
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so the user's edits are what gets copied; an
                // empty field copies nothing and shows no toast.
                String result = resultEditText.getText().toString();
                if (!TextUtils.isEmpty(result)) {
                    ClipBoardUtil.copyTextOnClipBoard(ImageOcrResultActivity.this, result);
                    ToastUtil.showWarning(MApplication.getInstance(), getString(2131821457));
                }
            }
        });
    }

    /**
     * 跳转
     */
    public static void start(Activity activity, String words) {
        Intent intent = new Intent(activity, ImageOcrResultActivity.class);
        intent.putExtra("EXPORT_WORD", words);
        activity.startActivity(intent);
    }
}
