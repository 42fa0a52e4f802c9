/*
 * For each mask drawable id in the list, shows the same source image with that mask layered over
 * it. One shared color filter tints every mask. setColorFilter changes the tint and binds all rows
 * again.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import top.tordedor.foundation.R;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;

public class ImageShapeTemplateJigsawAdapter extends BaseItemDraggableAdapter<Integer, BaseViewHolder> {

    private String imagePath;
    private int colorFilter;

    public ImageShapeTemplateJigsawAdapter(int layoutResId, String imagePath, List<Integer> data) {
        super(layoutResId, data);
        // The tint defaults to opaque white until setColorFilter is called.
        this.colorFilter = 0xFFFFFFFF;
        this.imagePath = imagePath;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView imageView = helper.getView(R.id.iv_pic);
        ImageUtil.loadImage(imageView, imagePath);

        ImageView maskImageView = helper.getView(R.id.iv_pic_mask);
        // The Integer item itself is handed to ImageUtil as the image to load for the mask.
        ImageUtil.loadImage(maskImageView, item);
        maskImageView.setColorFilter(colorFilter);

        helper.setVisible(2131296768, false);
    }

    public void setColorFilter(int colorFilter) {
        this.colorFilter = colorFilter;
        notifyDataSetChanged();
    }
}
