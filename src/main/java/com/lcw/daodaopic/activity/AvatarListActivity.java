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
import com.lcw.daodaopic.adapter.AvatarAdapter;
import com.lcw.daodaopic.adapter.AvatarCategoryListAdapter;
import com.lcw.daodaopic.entity.AvatarCategoryEntity;
import com.lcw.daodaopic.entity.AvatarEntity;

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
 * Avatars from the app's server: the categories on the left, the chosen category's avatars in a
 * grid that loads the next page at its end. A tap opens the avatar in WallPaperPreActivity, which
 * saves, shares or sets it like a wallpaper.
 */
public class AvatarListActivity extends DdpActivity {

    /** The categories: res.category. */
    private static final String CATEGORY_PATH = "api/avatar/category";
    /** One page of a category: res.avatar; arguments: category id, offset. */
    private static final String LIST_PATH = "api/avatar/list?category=%s&offset=%d";

    private final List<AvatarCategoryEntity.ResBean.CategoryBean> categories = new ArrayList<>();
    private final List<AvatarEntity.ResBean.AvatarBean> avatars = new ArrayList<>();
    /** Ids already listed, so overlapping pages add nothing twice. */
    private final Set<String> seenIds = new HashSet<>();
    private AvatarCategoryListAdapter categoryAdapter;
    private AvatarAdapter avatarAdapter;
    private String categoryId;
    /** How many avatars of the category the server has sent; the next page starts there. */
    private int offset;
    /** Counts category switches, so that a page of a category left meanwhile is dropped. */
    private int requestGeneration;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AvatarListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_avatar_list;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView categoryView = findViewById(R.id.rv_category);
        categoryView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new AvatarCategoryListAdapter(R.layout.item_avatar_category, categories);
        categoryView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectCategory(position);
            }
        });

        RecyclerView avatarView = findViewById(R.id.rv_avatar);
        avatarView.setLayoutManager(new GridLayoutManager(this, 3));
        avatarAdapter = new AvatarAdapter(R.layout.item_avatar, avatars);
        avatarView.setAdapter(avatarAdapter);
        avatarAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadAvatars();
            }
        }, avatarView);
        avatarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AvatarEntity.ResBean.AvatarBean item = avatars.get(position);
                // An avatar has one picture address: it is both the preview and the download.
                WallPaperPreActivity.start(AvatarListActivity.this, categoryId, item.getId(), item.getThumb(), item.getThumb(), false);
            }
        });
        avatarAdapter.setEmptyView(View.inflate(this, R.layout.layout_empty_view, null));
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
                AvatarCategoryEntity entity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), AvatarCategoryEntity.class);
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

    /** Marks the category and lists its avatars from the first page. */
    private void selectCategory(int position) {
        categoryAdapter.setSelectedPosition(position);
        categoryId = categories.get(position).getId();
        requestGeneration++;
        offset = 0;
        seenIds.clear();
        avatars.clear();
        avatarAdapter.notifyDataSetChanged();
        avatarAdapter.loadMoreComplete();
        loadAvatars();
    }

    /** Fetches the next page of the current category. */
    private void loadAvatars() {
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
                AvatarEntity entity = GsonUtil.gsonToBean(ResponseDecoder.decode(result), AvatarEntity.class);
                List<AvatarEntity.ResBean.AvatarBean> page = entity == null || entity.getRes() == null
                        ? null : entity.getRes().getAvatar();
                if (page == null || page.isEmpty()) {
                    avatarAdapter.loadMoreEnd();
                    return;
                }
                offset += page.size();
                for (AvatarEntity.ResBean.AvatarBean item : page) {
                    if (seenIds.add(item.getId())) {
                        avatars.add(item);
                    }
                }
                avatarAdapter.notifyDataSetChanged();
                avatarAdapter.loadMoreComplete();
            }

            @Override
            public void onFailed(String msg) {
                if (generation != requestGeneration) {
                    return;
                }
                avatarAdapter.loadMoreEnd();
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
