package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperCategoryListAdapter;
import com.lcw.daodaopic.adapter.WallPaperListAdapter;
import com.lcw.daodaopic.entity.WallPaperCategoryEntity;
import com.lcw.daodaopic.entity.WallPaperEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * Phone wallpapers from the app's server, by category, in a grid of three. A tap opens the
 * wallpaper in WallPaperPreActivity.
 */
public class WallPaperListActivity extends CategoryPageListActivity<WallPaperCategoryEntity.ResBean.CategoryBean, WallPaperEntity.ResBean.VerticalBean> {

    public WallPaperListActivity() {
        super("api/wallpaper/vertical/category", "api/wallpaper/vertical/list?category=%s&offset=%d", R.id.rv_wallpaper, 3);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WallPaperListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_wall_paper_list;
    }

    @Override
    protected BaseQuickAdapter<WallPaperCategoryEntity.ResBean.CategoryBean, ?> createCategoryAdapter(List<WallPaperCategoryEntity.ResBean.CategoryBean> categories) {
        return new WallPaperCategoryListAdapter(R.layout.item_wall_paper_category, categories);
    }

    @Override
    protected BaseQuickAdapter<WallPaperEntity.ResBean.VerticalBean, ?> createItemAdapter(List<WallPaperEntity.ResBean.VerticalBean> items) {
        return new WallPaperListAdapter(R.layout.item_wall_paper, items);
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
    protected List<WallPaperEntity.ResBean.VerticalBean> parsePage(String json) {
        WallPaperEntity entity = GsonUtil.gsonToBean(json, WallPaperEntity.class);
        return entity == null || entity.getRes() == null ? null : entity.getRes().getVertical();
    }

    @Override
    protected String categoryIdOf(WallPaperCategoryEntity.ResBean.CategoryBean category) {
        return category.getId();
    }

    @Override
    protected String idOf(WallPaperEntity.ResBean.VerticalBean item) {
        return item.getId();
    }

    @Override
    protected void open(WallPaperEntity.ResBean.VerticalBean item) {
        String cid = item.getCid() != null && !item.getCid().isEmpty() ? item.getCid().get(0) : categoryId;
        WallPaperPreActivity.start(this, cid, item.getId(), item.getThumb(), item.getWp(), false);
    }
}
