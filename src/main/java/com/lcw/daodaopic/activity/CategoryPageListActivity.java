package com.lcw.daodaopic.activity;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperCategoryListAdapter;
import com.lcw.daodaopic.entity.WallPaperCategoryEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import dialog.LoadingDialog;
import helper.ResponseDecoder;
import helper.UrlBuilder;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import util.ToastUtil;

/**
 * A list screen of the app's server (wallpapers, avatars): the categories on the left, the chosen
 * category's items in a grid that loads the next page at its end. Each screen names its
 * addresses, adapters and what a tap on an item opens.
 *
 * @param <C> a category
 * @param <T> an item
 */
abstract class CategoryPageListActivity<C, T> extends DdpActivity {

    private final String categoryPath;
    /** One page of a category; arguments: category id, offset. */
    private final String listPath;
    private final int listViewId;
    private final int spanCount;

    protected final List<C> categories = new ArrayList<>();
    protected final List<T> items = new ArrayList<>();
    /** Ids already listed, so overlapping pages add nothing twice. */
    private final Set<String> seenIds = new HashSet<>();
    private BaseQuickAdapter<C, ?> categoryAdapter;
    private BaseQuickAdapter<T, ?> itemAdapter;
    protected String categoryId;
    /** How many items of the category the server has sent; the next page starts there. */
    private int offset;
    /** Counts category switches, so that a page of a category left meanwhile is dropped. */
    private int requestGeneration;

    /**
     * listPath must hold %s and then %d, because loadPage formats it with the category id and then
     * the offset.
     */
    CategoryPageListActivity(String categoryPath, String listPath, int listViewId, int spanCount) {
        this.categoryPath = categoryPath;
        this.listPath = listPath;
        this.listViewId = listViewId;
        this.spanCount = spanCount;
    }

    protected abstract BaseQuickAdapter<C, ?> createCategoryAdapter(List<C> categories);

    protected abstract BaseQuickAdapter<T, ?> createItemAdapter(List<T> items);

    /** The category list's adapter (made by createCategoryAdapter). */
    protected BaseQuickAdapter<C, ?> categoryAdapter() {
        return categoryAdapter;
    }

    /** Highlights the category row at position. */
    protected abstract void markCategory(int position);

    /** @return the categories of the server's answer, or null when it holds none */
    protected abstract List<C> parseCategories(String json);

    /** @return the items of one page of the server's answer, or null */
    protected abstract List<T> parsePage(String json);

    protected abstract String categoryIdOf(C category);

    protected abstract String idOf(T item);

    /** Opens the tapped item. */
    protected abstract void open(T item);

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView categoryView = findViewById(R.id.rv_category);
        categoryView.setLayoutManager(new LinearLayoutManager(this));
        // The adapters wrap categories and items themselves. Changes to those lists show only
        // after notifyDataSetChanged.
        categoryAdapter = createCategoryAdapter(categories);
        categoryView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener((adapter, view, position) -> selectCategory(position));

        RecyclerView itemView = findViewById(listViewId);
        itemView.setLayoutManager(new GridLayoutManager(this, spanCount));
        itemAdapter = createItemAdapter(items);
        itemView.setAdapter(itemAdapter);
        itemAdapter.setOnLoadMoreListener(this::loadPage, itemView);
        itemAdapter.setOnItemClickListener((adapter, view, position) -> open(items.get(position)));
        itemAdapter.setEmptyView(View.inflate(this, R.layout.layout_empty_view, null));
    }

    @Override
    protected void initData() {
        LoadingDialog.show(this, R.string.loading_data);
        new HttpUtil().doGet(UrlBuilder.build(categoryPath), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismissLoading();
                // The body is decoded before parsing; a parser given the raw answer would find
                // nothing.
                List<C> list = parseCategories(ResponseDecoder.decode(result));
                // An unreadable answer keeps the old list. An empty one clears the list and
                // selects nothing.
                if (list == null) {
                    ToastUtil.show(MApplication.getInstance(), getString(R.string.tips_request_http_error));
                    return;
                }
                categories.clear();
                categories.addAll(list);
                categoryAdapter.notifyDataSetChanged();
                if (!categories.isEmpty()) {
                    // The first category's items are loaded at once, without a tap.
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

    /** Marks the category and lists its items from the first page. */
    private void selectCategory(int position) {
        markCategory(position);
        categoryId = categoryIdOf(categories.get(position));
        // Bumped before loadPage, so answers to requests of the previous category are dropped when
        // they arrive.
        requestGeneration++;
        offset = 0;
        seenIds.clear();
        items.clear();
        itemAdapter.notifyDataSetChanged();
        // Clears a loadMoreEnd left by the previous category, so the new one can page again.
        itemAdapter.loadMoreComplete();
        loadPage();
    }

    /** Fetches the next page of the current category. */
    private void loadPage() {
        // Before the categories arrive there is nothing to page; the load-more listener may fire
        // that early.
        if (categoryId == null) {
            return;
        }
        final int generation = requestGeneration;
        // Locale.US keeps %d in ASCII digits on any device. Uri.encode stops an id holding "&",
        // "=" or spaces from breaking the query.
        String url = String.format(Locale.US, listPath, Uri.encode(categoryId), offset);
        new HttpUtil().doGet(UrlBuilder.build(url), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                if (generation != requestGeneration) {
                    return;
                }
                List<T> page = parsePage(ResponseDecoder.decode(result));
                // An empty or unreadable page ends load-more for this category.
                if (page == null || page.isEmpty()) {
                    itemAdapter.loadMoreEnd();
                    return;
                }
                // The offset counts everything the server sent, including ids dropped below, so
                // the next page starts after them. Example: a page of 20 with 2 already seen shows
                // 18 items, and the offset still grows by 20.
                offset += page.size();
                for (T item : page) {
                    if (seenIds.add(idOf(item))) {
                        items.add(item);
                    }
                }
                itemAdapter.notifyDataSetChanged();
                itemAdapter.loadMoreComplete();
            }

            @Override
            public void onFailed(String msg) {
                if (generation != requestGeneration) {
                    return;
                }
                // A failure also ends paging. Selecting the category again resets it through
                // loadMoreComplete and retries from offset 0.
                itemAdapter.loadMoreEnd();
                ToastUtil.show(MApplication.getInstance(), msg);
            }
        });
    }

    /** The phone and desktop wallpaper lists: both list the wallpaper categories. */
    abstract static class WallPaperCategories<T> extends CategoryPageListActivity<WallPaperCategoryEntity.ResBean.CategoryBean, T> {

        /**
         * kind picks both addresses. For example, "pc" gives "api/wallpaper/pc/category" and
         * "api/wallpaper/pc/list?...".
         */
        WallPaperCategories(String kind, int spanCount) {
            super("api/wallpaper/" + kind + "/category", "api/wallpaper/" + kind + "/list?category=%s&offset=%d",
                    R.id.rv_wallpaper, spanCount);
        }

        @Override
        protected BaseQuickAdapter<WallPaperCategoryEntity.ResBean.CategoryBean, ?> createCategoryAdapter(
                List<WallPaperCategoryEntity.ResBean.CategoryBean> categories) {
            return new WallPaperCategoryListAdapter(R.layout.item_wall_paper_category, categories);
        }

        @Override
        protected void markCategory(int position) {
            ((WallPaperCategoryListAdapter) categoryAdapter()).setSelectedPosition(position);
        }

        @Override
        protected List<WallPaperCategoryEntity.ResBean.CategoryBean> parseCategories(String json) {
            WallPaperCategoryEntity entity = GsonUtil.gsonToBean(json, WallPaperCategoryEntity.class);
            return entity == null || entity.getRes() == null ? null : entity.getRes().getCategory();
        }

        @Override
        protected String categoryIdOf(WallPaperCategoryEntity.ResBean.CategoryBean category) {
            return category.getId();
        }
    }
}
