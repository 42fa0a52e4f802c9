/*
 * Shows avatar frame images grouped into sections, with header rows and image rows drawn from two
 * layouts given at construction.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

/**
 * 用户头像框列表adapter
 */
public class UserHeaderListAdapter extends BaseSectionQuickAdapter<HeaderItem, BaseViewHolder> {

    public UserHeaderListAdapter(int layoutResId, int sectionHeadResId, List<HeaderItem> data) {
        // The base adapter picks the layout for each item: sectionHeadResId for items it treats as
        // headers, and layoutResId for the rest.
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HeaderItem item) {
        // Section headers show their header text and normal rows load the image from path.
        helper.setText(R.id.tv_head,item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, HeaderItem item) {
        PressedImageView picImage = helper.getView(R.id.pic_image);
        ImageUtil.loadImage(picImage,item.path);
    }
}
