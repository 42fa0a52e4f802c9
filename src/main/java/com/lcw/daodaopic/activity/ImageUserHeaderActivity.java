/*
 * Shows an image, named by a file path in the launch Intent, in a zoomable view, beside a grid of
 * images grouped under titles that are parsed from stored JSON config. Tapping a grid item loads
 * that image into a separate preview view. The save menu offers saving or sharing. Either choice
 * shows a loading dialog, renders captureLayout to a PNG on the IO pool through SaveHeaderTask,
 * and then hands the result back to the UI thread through SaveResultTask and HeaderDialogTask.
 * initData uses the adapter and photoView that initView assigns, so initView must have run first.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.chrisbanes.photoview.PhotoView;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.HeaderItem;
import com.lcw.daodaopic.adapter.UserHeaderListAdapter;
import com.lcw.daodaopic.entity.TxEntity;

import listener.ChoiceListener;

import dialog.DialogHelper;
import dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.ConfigManager;

import util.CacheDirUtil;
import util.EventTracker;
import util.ToastUtil;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;

public class ImageUserHeaderActivity extends DdpActivity {

    private String filePath;
    private PhotoView photoView;
    private ImageView previewView;
    /**
     * This is a flat list backing the grid: each group's title row is followed by one row per
     * image path. The adapter holds this same instance, so it is cleared and refilled in place and
     * then notified.
     */
    List<HeaderItem> items = new ArrayList<>();
    private UserHeaderListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Package-visible so that SaveHeaderTask can render this layout to a bitmap from another
     * thread.
     */
    FrameLayout captureLayout;


    /**
     * The path travels under the FILE_PATH extra, which initData reads back.
     */
    public static void start(Activity context, String filePath) {
        Intent intent = new Intent(context, ImageUserHeaderActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        context.startActivity(intent);
    }

    /**
     * share decides which action HeaderDialogTask takes once the file is written. The loading
     * dialog stays up until SaveResultTask dismisses it.
     */
    private void saveHeader(boolean share) {
        LoadingDialog2.show(this, R.string.saving_tips);
        ThreadManager.getIO().execute(new SaveHeaderTask(this, share));
    }

    @Override
    protected void initData() {
        filePath = getIntent().getStringExtra("FILE_PATH");
        // An empty path, or one naming no existing file, closes the screen before anything is
        // loaded.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }
        ImageUtil.loadImage(photoView, filePath);
        // An empty config value, or a null parse result, leaves the grid empty and shows the
        // no-image toast instead.
        String txData = ConfigManager.getParam("PARAMS_TX_DATA");
        if (!TextUtils.isEmpty(txData)) {
            TxEntity txEntity = GsonUtil.gsonToBean(txData, TxEntity.class);
            if (txEntity != null) {
                items.clear();
                // Each group contributes a title row followed by its images
                for (int i = 0; i < txEntity.getData().size(); i++) {
                    String title = txEntity.getData().get(i).getTitle();
                    List<String> ims = txEntity.getData().get(i).getImages();
                    // For group A with two images and group B with one image, items becomes title
                    // A, two image rows, title B, one image row: five rows in total.
                    items.add(new HeaderItem(true, title));
                    for (int j = 0; j < ims.size(); j++) {
                        items.add(new HeaderItem(ims.get(j)));
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(MApplication.getInstance(), getString(R.string.no_image_tips));
            }
        } else {
            ToastUtil.show(MApplication.getInstance(), getString(R.string.no_image_tips));
        }
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.png));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        captureLayout = findViewById(R.id.captureLayout);
        photoView = findViewById(R.id.photoView);
        // Lets the user shrink the photo down to 0.3 of its base scale, below the fitted size.
        photoView.setMinimumScale(0.3f);
        previewView = findViewById(R.id.previewView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new UserHeaderListAdapter(R.layout.ddp_item_header_list_2, R.layout.ddp_item_header_list_1, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes items directly, matching the flat title-plus-image list the
                // adapter shows.
                ImageUtil.loadImage(previewView, items.get(position).path);
            }
        });
        EventTracker.trackEvent(EventTracker.PAGE_USER_HEADER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.p2, menu);
        return true;
    }

    @Override
    protected int bindLayout() {
        return R.layout.ddp_activity_image_header;
    }

    @Override
    protected void onDestroy() {
        CacheDirUtil.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                onBackPressed();
            } else if (id == R.id.btn_cancel) {
                finish();
            } else if (id == R.id.btn_save) {
                // Choice positions follow the list order: 0 saves locally, 1 shares, and 2
                // (cancel) falls to default and does nothing.
                DialogHelper.showListDialog(this, Arrays.asList(
                        getString(R.string.save_local),
                        getString(R.string.share_image),
                        getString(R.string.cancel)), new ChoiceListener() {
                    @Override
                    public void onChoice(String item, int position) {
                        switch (position) {
                            case 0:
                                saveHeader(false);
                                break;
                            case 1:
                                saveHeader(true);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
        // Every menu event is reported as handled, including a null item and unrecognised ids.
        return true;
    }
}
