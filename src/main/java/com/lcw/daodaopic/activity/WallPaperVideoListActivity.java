/*
 * Plugs the video-wallpaper endpoints into the generic category list base, which here takes both a
 * category type and an item type. The constructor passes a category path, a formatted page path,
 * the list view id and the column count, and the overrides supply adapters, parsers and ids for
 * both levels. Unlike the two image lists, it builds its own category adapter and marks the chosen
 * category on it.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperVideoCategoryListAdapter;
import com.lcw.daodaopic.adapter.WallPaperVideoListAdapter;
import com.lcw.daodaopic.entity.WallPaperVideoCategoryEntity;
import com.lcw.daodaopic.entity.WallPaperVideoEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * Video wallpapers from the app's server, by category, in a grid of three. A tap plays the video
 * in WallPaperVideoViewActivity.
 */
public class WallPaperVideoListActivity extends CategoryPageListActivity<WallPaperVideoCategoryEntity.ResBean.CategoryBean, WallPaperVideoEntity.ResBean.VideowpBean> {

    public WallPaperVideoListActivity() {
        // The item path has a %s slot for a category id and a %d slot for an integer offset;
        // filled with "5" and 30 it reads api/wallpaper/video/list?category=5&offset=30.
        super("api/wallpaper/video/category", "api/wallpaper/video/list?category=%s&offset=%d", R.id.rv_wallpaper, 3);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WallPaperVideoListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_wall_paper_video_list;
    }

    @Override
    protected BaseQuickAdapter<WallPaperVideoCategoryEntity.ResBean.CategoryBean, ?> createCategoryAdapter(List<WallPaperVideoCategoryEntity.ResBean.CategoryBean> categories) {
        return new WallPaperVideoCategoryListAdapter(R.layout.item_wall_paper_category, categories);
    }

    @Override
    protected BaseQuickAdapter<WallPaperVideoEntity.ResBean.VideowpBean, ?> createItemAdapter(List<WallPaperVideoEntity.ResBean.VideowpBean> items) {
        return new WallPaperVideoListAdapter(R.layout.item_wall_paper, items);
    }

    /**
     * The cast holds only because createCategoryAdapter returns a
     * WallPaperVideoCategoryListAdapter; returning another adapter type there would make this
     * throw ClassCastException.
     */
    @Override
    protected void markCategory(int position) {
        ((WallPaperVideoCategoryListAdapter) categoryAdapter()).setSelectedPosition(position);
    }

    @Override
    protected List<WallPaperVideoCategoryEntity.ResBean.CategoryBean> parseCategories(String json) {
        WallPaperVideoCategoryEntity entity = GsonUtil.gsonToBean(json, WallPaperVideoCategoryEntity.class);
        // Returns null rather than throwing when parsing gives no entity or no res part; parsePage
        // below does the same for a page of videos.
        return entity == null || entity.getRes() == null ? null : entity.getRes().getCategory();
    }

    @Override
    protected List<WallPaperVideoEntity.ResBean.VideowpBean> parsePage(String json) {
        WallPaperVideoEntity entity = GsonUtil.gsonToBean(json, WallPaperVideoEntity.class);
        return entity == null || entity.getRes() == null ? null : entity.getRes().getVideowp();
    }

    @Override
    protected String categoryIdOf(WallPaperVideoCategoryEntity.ResBean.CategoryBean category) {
        return category.getId();
    }

    @Override
    protected String idOf(WallPaperVideoEntity.ResBean.VideowpBean item) {
        return item.getId();
    }

    @Override
    protected void open(WallPaperVideoEntity.ResBean.VideowpBean item) {
        // The list gives one address per video: it is played and it is the normal download.
        WallPaperVideoViewActivity.start(this, item.getId(), item.getVideo(), item.getVideo());
    }
}
