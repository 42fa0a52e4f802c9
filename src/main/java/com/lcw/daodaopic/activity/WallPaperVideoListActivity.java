package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperVideoCategoryListAdapter;
import com.lcw.daodaopic.adapter.WallPaperVideoListAdapter;
import com.lcw.daodaopic.entity.WallPaperVideoCategoryEntity;
import com.lcw.daodaopic.entity.WallPaperVideoEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import dialog.LoadingDialog;

import helper.ResponseDecoder;
import helper.UrlBuilder;

import util.ToastUtil;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * Video (live) wallpapers from the app's server: the categories on the left, the chosen
 * category's videos as cover images in a grid that loads the next page at its end. A tap plays
 * the video in WallPaperVideoViewActivity.
 */
public class WallPaperVideoListActivity extends DdpActivity {

    /** The categories: res.category. */
    private static final String CATEGORY_PATH = "api/wallpaper/video/category";
    /** One page of a category: res.videowp; arguments: category id, offset. */
    private static final String LIST_PATH = "api/wallpaper/video/list?category=%s&offset=%d";

    private final List<WallPaperVideoCategoryEntity.ResBean.CategoryBean> categories = new ArrayList<>();
    private final List<WallPaperVideoEntity.ResBean.VideowpBean> wallpapers = new ArrayList<>();
    /** Ids already listed, so overlapping pages add nothing twice. */
    private final Set<String> seenIds = new HashSet<>();
    private WallPaperVideoCategoryListAdapter categoryAdapter;
    private WallPaperVideoListAdapter wallPaperAdapter;
    private String categoryId;
    /** How many wallpapers of the category the server has sent; the next page starts there. */
    private int offset;
    /** Counts category switches, so that a page of a category left meanwhile is dropped. */
    private int requestGeneration;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WallPaperVideoListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_wall_paper_video_list;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView categoryView = findViewById(R.id.rv_category);
        categoryView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new WallPaperVideoCategoryListAdapter(R.layout.item_wall_paper_category, categories);
        categoryView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectCategory(position);
            }
        });

        RecyclerView wallPaperView = findViewById(R.id.rv_wallpaper);
        wallPaperView.setLayoutManager(new GridLayoutManager(this, 3));
        wallPaperAdapter = new WallPaperVideoListAdapter(R.layout.item_wall_paper, wallpapers);
        wallPaperView.setAdapter(wallPaperAdapter);
        wallPaperAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadWallPapers();
            }
        }, wallPaperView);
        wallPaperAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WallPaperVideoEntity.ResBean.VideowpBean item = wallpapers.get(position);
                // The list gives one address per video: it is played and it is the normal download.
                WallPaperVideoViewActivity.start(WallPaperVideoListActivity.this, item.getId(), item.getVideo(), item.getVideo());
            }
        });
        wallPaperAdapter.setEmptyView(View.inflate(this, R.layout.layout_empty_view, null));
    }

    @Override
    protected void initData() {
        loadCategories();
    }

    /** Fetches the categories and opens the first. */
    private void loadCategories() {
        LoadingDialog.show(this, R.string.loading_data);
        new HttpUtil().doGet(UrlBuilder.build(CATEGORY_PATH), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismissLoading();
                WallPaperVideoCategoryEntity entity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), WallPaperVideoCategoryEntity.class);
                if (entity == null || entity.getRes() == null || entity.getRes().getCategory() == null) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_request_http_error));
                    return;
                }
                categories.clear();
                categories.addAll(entity.getRes().getCategory());
                categoryAdapter.notifyDataSetChanged();
                if (!categories.isEmpty()) {
                    selectCategory(0);
                }
            }

            @Override
            public void onFailed(String msg) {
                LoadingDialog.dismissLoading();
                ToastUtil.show(MApplication.getInstance(), msg);
            }
        });
    }

    /** Marks the category and lists its wallpapers from the first page. */
    private void selectCategory(int position) {
        categoryAdapter.setSelectedPosition(position);
        categoryId = categories.get(position).getId();
        requestGeneration++;
        offset = 0;
        seenIds.clear();
        wallpapers.clear();
        wallPaperAdapter.notifyDataSetChanged();
        wallPaperAdapter.loadMoreComplete();
        loadWallPapers();
    }

    /** Fetches the next page of the current category. */
    private void loadWallPapers() {
        if (categoryId == null) {
            return;
        }
        final int generation = requestGeneration;
        String url = String.format(Locale.US, LIST_PATH, Uri.encode(categoryId), offset);
        new HttpUtil().doGet(UrlBuilder.build(url), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                if (generation != requestGeneration) {
                    return;
                }
                WallPaperVideoEntity entity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), WallPaperVideoEntity.class);
                List<WallPaperVideoEntity.ResBean.VideowpBean> page = entity == null || entity.getRes() == null
                        ? null : entity.getRes().getVideowp();
                if (page == null || page.isEmpty()) {
                    wallPaperAdapter.loadMoreEnd();
                    return;
                }
                offset += page.size();
                for (WallPaperVideoEntity.ResBean.VideowpBean item : page) {
                    if (seenIds.add(item.getId())) {
                        wallpapers.add(item);
                    }
                }
                wallPaperAdapter.notifyDataSetChanged();
                wallPaperAdapter.loadMoreComplete();
            }

            @Override
            public void onFailed(String msg) {
                if (generation != requestGeneration) {
                    return;
                }
                wallPaperAdapter.loadMoreEnd();
                ToastUtil.show(MApplication.getInstance(), msg);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
