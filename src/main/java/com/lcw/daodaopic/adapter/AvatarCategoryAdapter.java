/*
 * Shows each avatar category as an image loaded from its URL, with its name in a text view.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.AvatarCategoryEntity;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class AvatarCategoryAdapter extends BaseQuickAdapter<AvatarCategoryEntity.ResBean.CategoryBean, BaseViewHolder> {

    /**
     * Protected, so only this package or a subclass can create it; it passes 0 as the layout
     * resource and no initial data.
     */
    protected AvatarCategoryAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, AvatarCategoryEntity.ResBean.CategoryBean item) {
        PressedImageView categoryIcon = helper.getView(R.id.iv_category);
        ImageUtil.loadImage(categoryIcon, item.getImg());
        helper.setText(R.id.tv_category_name, item.getName());
    }
}
