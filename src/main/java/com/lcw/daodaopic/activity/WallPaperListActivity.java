/*
 * Supplies the portrait-wallpaper specifics to the shared category list base: the "vertical" key
 * and column count go to its constructor, and the overrides give it the layout, the item adapter,
 * the parsing of one page of JSON, each item's id and what a tap does.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.WallPaperListAdapter;
import com.lcw.daodaopic.entity.WallPaperEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * Phone wallpapers from the app's server, by category, in a grid of three. A tap opens the
 * wallpaper in WallPaperPreActivity.
 */
public class WallPaperListActivity extends CategoryPageListActivity.WallPaperCategories<WallPaperEntity.ResBean.VerticalBean> {

    public WallPaperListActivity() {
        super("vertical", 3);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WallPaperListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_wall_paper_list;
    }

    @Override
    protected BaseQuickAdapter<WallPaperEntity.ResBean.VerticalBean, ?> createItemAdapter(List<WallPaperEntity.ResBean.VerticalBean> items) {
        return new WallPaperListAdapter(R.layout.item_wall_paper, items);
    }

    @Override
    protected List<WallPaperEntity.ResBean.VerticalBean> parsePage(String json) {
        WallPaperEntity entity = GsonUtil.gsonToBean(json, WallPaperEntity.class);
        // Yields null instead of throwing when parsing gives no entity or the entity has no res
        // part.
        return entity == null || entity.getRes() == null ? null : entity.getRes().getVertical();
    }

    @Override
    protected String idOf(WallPaperEntity.ResBean.VerticalBean item) {
        return item.getId();
    }

    @Override
    protected void open(WallPaperEntity.ResBean.VerticalBean item) {
        // Takes the item's first category id, e.g. ["12","30"] gives "12"; a null or empty list
        // falls back to the inherited categoryId.
        String cid = item.getCid() != null && !item.getCid().isEmpty() ? item.getCid().get(0) : categoryId;
        WallPaperPreActivity.start(this, cid, item.getId(), item.getThumb(), item.getWp(), false);
    }
}
