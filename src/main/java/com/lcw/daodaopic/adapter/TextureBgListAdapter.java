/*
 * Shows texture categories as circular cover images and outlines the selected one. The selection
 * starts at the first row. setSelectedPosition redraws the whole list, so the old outline is
 * cleared as the new one appears.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.TextureBgListEntity;

import java.util.List;

import net.csdn.roundview.CircleImageView;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 材质背景列表adapter
 */
public class TextureBgListAdapter extends BaseQuickAdapter<TextureBgListEntity, BaseViewHolder> {

    private int selectedPosition = 0;

    public TextureBgListAdapter(int layoutResId, List<TextureBgListEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TextureBgListEntity item) {
        CircleImageView civImage = helper.getView(R.id.iv_image);
        ImageUtil.loadImage(civImage,item.cover);
        if (helper.getAdapterPosition() == selectedPosition) {
            // The stroke is set in both branches because a reused view may still carry the outline
            // from another row.
            civImage.setStrokeWidth(2f);
        } else {
            civImage.setStrokeWidth(0f);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
