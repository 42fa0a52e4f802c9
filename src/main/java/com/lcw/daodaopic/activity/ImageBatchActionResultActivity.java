/*
 * Shows the output images of a batch operation together with a size comparison. It reads a JSON
 * list of result paths and two byte totals from the intent; a null or empty list shows an error
 * toast and closes the screen. Otherwise the before bar is fixed at 100, the after bar shows after
 * as a percentage of before, and the tip text reports either a plain count or the bytes saved.
 * Tapping an item child publishes all paths to MediaDataHolder and opens the preview at that
 * position.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.CompressListAdapter;
import com.lcw.daodaopic.view.DdpGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import util.MediaDataHolder;
import util.FileUtil;
import util.MediaFileUtil;
import util.ToastUtil;

import top.tordedor.foundation.utils.GsonUtil;

public class ImageBatchActionResultActivity extends DdpActivity {

    /**
     * Bound to resultPaths by reference in initView; initData fills the list and then notifies.
     */
    private CompressListAdapter adapter;
    private List<String> resultPaths = new ArrayList<>();

    /**
     * The paths travel as a JSON string, and the totals as long extras that default to 0 when
     * absent.
     */
    public static void start(Activity activity, List<String> resultPaths, long beforeCompressSize, long afterCompressSize) {
        Intent intent = new Intent(activity, ImageBatchActionResultActivity.class);
        intent.putExtra("COMPRESS_IMAGE_LIST", GsonUtil.beanToGson(resultPaths));
        intent.putExtra("BEFORE_COMPRESS_SIZE", beforeCompressSize);
        intent.putExtra("AFTER_COMPRESS_SIZE", afterCompressSize);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_batch_action_result;
    }

    @Override
    protected void initData() {
        List<String> resPaths = GsonUtil.gsonToList(getIntent().getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
        if (resPaths != null && !resPaths.isEmpty()) {
            resultPaths.addAll(resPaths);
            adapter.notifyDataSetChanged();
            long beforeSize = getIntent().getLongExtra("BEFORE_COMPRESS_SIZE", 0);
            long afterCompressSize = getIntent().getLongExtra("AFTER_COMPRESS_SIZE", 0);
            TextView beforeSizeView = findViewById(R.id.result_before_size_view);
            TextView afterSizeView = findViewById(R.id.result_after_size_view);
            beforeSizeView.setText(FileUtil.formatFileSize(beforeSize));
            afterSizeView.setText(FileUtil.formatFileSize(afterCompressSize));

            ProgressBar beforeProgressBar = findViewById(R.id.before_progress_bar);
            beforeProgressBar.setProgress(100);
            ProgressBar afterProgressBar = findViewById(R.id.after_progress_bar);
            // Example: before 2,000,000 and after 500,000 give 0.25, so progress is 25. An after
            // total above before gives a value over 100, which ProgressBar clamps to its max.
            int currentProgress = (int) (100 * (afterCompressSize * 1.0 / beforeSize));
            afterProgressBar.setProgress(currentProgress);

            TextView resultTipsView = findViewById(R.id.result_tips_view);
            // When nothing was saved (after is at least before) only the file count is shown;
            // otherwise the difference is formatted, e.g. 2,000,000 minus 500,000 reports
            // 1,500,000 bytes saved.
            if (beforeSize <= afterCompressSize) {
                resultTipsView.setText(String.format(getString(R.string.image_result_num_tips), resPaths.size()));
            } else {
                resultTipsView.setText(String.format(getString(R.string.image_compress_save_result_tips), resultPaths.size(), FileUtil.formatFileSize(beforeSize - afterCompressSize)));
            }
            // 按钮事件
            findViewById(R.id.goto_record_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordActivity.startRecord(ImageBatchActionResultActivity.this);
                }
            });
        } else {
            ToastUtil.showError(MApplication.getInstance(), getString(R.string.process_result_empty));
            finish();
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.image_result);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.result_recycler_view);
        DdpGridLayoutManager gridLayoutManager = new DdpGridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CompressListAdapter(R.layout.item_compress, resultPaths);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // previewList is a shared static holder, so it is rebuilt from resultPaths on each
                // tap just before the preview screen reads it.
                MediaDataHolder.previewList = MediaFileUtil.toMediaFiles(resultPaths);
                // 预览结果
                MediaPreActivity.start(ImageBatchActionResultActivity.this, position, false);
            }
        });
    }
}
