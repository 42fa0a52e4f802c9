/*
 * Supplies the avatar endpoints, adapters and JSON parsing to CategoryPageListActivity, which does
 * the loading. The base fetches the categories, selects the first one, then asks for pages by
 * offset through parsePage; idOf lets it drop items it has already listed, and open handles a tap
 * on an item.
 */
package com.lcw.daodaopic.activity;

import android.app.Activity;
import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.adapter.AvatarCategoryListAdapter;
import com.lcw.daodaopic.adapter.AvatarAdapter;
import com.lcw.daodaopic.entity.AvatarCategoryEntity;
import com.lcw.daodaopic.entity.AvatarEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;

/**
 * Avatars from the app's server, by category, in a grid of three. A tap opens the avatar in
 * WallPaperPreActivity, which saves, shares or sets it like a wallpaper.
 */
public class AvatarListActivity extends CategoryPageListActivity<AvatarCategoryEntity.ResBean.CategoryBean, AvatarEntity.ResBean.AvatarBean> {

    public AvatarListActivity() {
        // The list path takes the category id and the offset. For id 7 at offset 0 the base
        // requests api/avatar/list?category=7&offset=0. The last argument gives three grid
        // columns.
        super("api/avatar/category", "api/avatar/list?category=%s&offset=%d", R.id.rv_avatar, 3);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AvatarListActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_avatar_list;
    }

    @Override
    protected BaseQuickAdapter<AvatarCategoryEntity.ResBean.CategoryBean, ?> createCategoryAdapter(List<AvatarCategoryEntity.ResBean.CategoryBean> categories) {
        return new AvatarCategoryListAdapter(R.layout.item_avatar_category, categories);
    }

    @Override
    protected BaseQuickAdapter<AvatarEntity.ResBean.AvatarBean, ?> createItemAdapter(List<AvatarEntity.ResBean.AvatarBean> items) {
        return new AvatarAdapter(R.layout.item_avatar, items);
    }

    /**
     * The cast holds because createCategoryAdapter always returns an AvatarCategoryListAdapter.
     */
    @Override
    protected void markCategory(int position) {
        ((AvatarCategoryListAdapter) categoryAdapter()).setSelectedPosition(position);
    }

    @Override
    protected List<AvatarCategoryEntity.ResBean.CategoryBean> parseCategories(String json) {
        AvatarCategoryEntity entity = GsonUtil.gsonToBean(json, AvatarCategoryEntity.class);
        // A null result, from unparsable JSON or a missing res, makes the base show the request
        // error toast instead of listing categories.
        return entity == null || entity.getRes() == null ? null : entity.getRes().getCategory();
    }

    @Override
    protected List<AvatarEntity.ResBean.AvatarBean> parsePage(String json) {
        AvatarEntity entity = GsonUtil.gsonToBean(json, AvatarEntity.class);
        // When this returns null or an empty list, the base ends load-more for the category.
        return entity == null || entity.getRes() == null ? null : entity.getRes().getAvatar();
    }

    @Override
    protected String categoryIdOf(AvatarCategoryEntity.ResBean.CategoryBean category) {
        return category.getId();
    }

    @Override
    protected String idOf(AvatarEntity.ResBean.AvatarBean item) {
        // The base keeps these ids in a set, so an avatar that appears on two pages is listed only
        // once.
        return item.getId();
    }

    /**
     * categoryId is the base's currently selected category, set by selectCategory.
     */
    @Override
    protected void open(AvatarEntity.ResBean.AvatarBean item) {
        // An avatar has one picture address: it is both the preview and the download.
        WallPaperPreActivity.start(this, categoryId, item.getId(), item.getThumb(), item.getThumb(), false);
    }
}
