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
public class UserHeaderListAdapter extends BaseSectionQuickAdapter<ActivityConfig, BaseViewHolder> {

    public UserHeaderListAdapter(int layoutResId, int sectionHeadResId, List<ActivityConfig> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ActivityConfig item) {
        // Section headers show their header text and normal rows load the image from t.
        helper.setText(R.id.tv_head,item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityConfig item) {
        PressedImageView picImage = helper.getView(R.id.pic_image);
        ImageUtil.loadImage(picImage,item.t);
    }
}
