/*
 * Gives the shared category list base the landscape-wallpaper pieces: the "pc" key and column
 * count to its constructor, plus the layout, adapter, page parser, item id and tap action. It
 * matches the portrait list except for these values and the true flag it passes to the preview.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperPcListAdapter;
import com.lcw.daodaopic.entity.WallPaperPcEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * Desktop (landscape) wallpapers from the app's server, by category, in a grid of two. A tap
 * opens the wallpaper in WallPaperPreActivity as a desktop one.
 */
public class WallPaperPcListActivity extends CategoryPageListActivity.WallPaperCategories<WallPaperPcEntity.ResBean.WallpaperBean> {

    public WallPaperPcListActivity() {
        super("pc", 2);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WallPaperPcListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_wall_paper_pc_list;
    }

    @Override
    protected BaseQuickAdapter<WallPaperPcEntity.ResBean.WallpaperBean, ?> createItemAdapter(List<WallPaperPcEntity.ResBean.WallpaperBean> items) {
        return new WallPaperPcListAdapter(R.layout.item_wall_paper_pc, items);
    }

    @Override
    protected List<WallPaperPcEntity.ResBean.WallpaperBean> parsePage(String json) {
        WallPaperPcEntity entity = GsonUtil.gsonToBean(json, WallPaperPcEntity.class);
        // Null when parsing yields no entity or no res part, so a missing field does not throw
        // here.
        return entity == null || entity.getRes() == null ? null : entity.getRes().getWallpaper();
    }

    @Override
    protected String idOf(WallPaperPcEntity.ResBean.WallpaperBean item) {
        return item.getId();
    }

    @Override
    protected void open(WallPaperPcEntity.ResBean.WallpaperBean item) {
        // Uses the first listed category id, e.g. ["7"] gives "7"; with a null or empty list it
        // falls back to the inherited categoryId.
        String cid = item.getCid() != null && !item.getCid().isEmpty() ? item.getCid().get(0) : categoryId;
        WallPaperPreActivity.start(this, cid, item.getId(), item.getThumb(), item.getWp(), true);
    }
}
