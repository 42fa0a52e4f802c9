/*
 * Lists the background images of one texture set and draws a stroked outline on the selected one.
 * The first item starts out selected.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;

import java.util.List;

import net.csdn.roundview.RoundImageView;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 材质背景图详情adapter
 */
public class TextureBgDetailAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    private int selectedPosition = 0;

    public TextureBgDetailAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        RoundImageView rivImage = helper.getView(R.id.iv_image);
        ImageUtil.loadImage(rivImage,item);
        // Only the selected position gets a 2f stroke. The others are reset to 0 because views are
        // reused between rows.
        if (helper.getAdapterPosition() == selectedPosition) {
            rivImage.setStrokeWidth(2f);
        } else {
            rivImage.setStrokeWidth(0f);
        }
        // Rows at position 4 and later show iv_is_vip, so the first four rows never do, and reused
        // rows have it hidden again.
        if (helper.getAdapterPosition() >= 4) {
            helper.setVisible(R.id.iv_is_vip,true);
        } else {
            helper.setVisible(R.id.iv_is_vip,false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
