/*
 * Shows a draggable grid of chosen media for shape collages. Rows with a path load that image at a
 * fixed decode size, and rows with an empty path show a plain placeholder colour instead. Changing
 * that colour redraws every cell.
 */
package com.lcw.daodaopic.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.ImageUtil;

/**
 * 形状拼图adapter
 */
public class ShapeJigsawAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    /**
     * As an ARGB int, -1 is opaque white, which stays the placeholder until setPlaceholderColor is
     * called.
     */
    private int placeHolderColor = -1;
    private int itemSize;

    public ShapeJigsawAdapter(int layoutResId, List<MediaFile> data, int itemCount) {
        super(layoutResId, data);
        // The cast truncates before the doubling. With a width of 1080 and an itemCount of 4 this
        // gives 270, then 540 px per side.
        itemSize = (int)(1f * DisplayUtil.getScreenWidth(MApplication.getInstance()) / itemCount)*2;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, MediaFile mediaFile) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_grid_cell);
        if (TextUtils.isEmpty(mediaFile.getPath())) {
            // The bitmap is cleared so that a recycled cell does not keep showing an earlier image
            // behind the colour.
            ivImage.setImageBitmap(null);
            ivImage.setBackgroundColor(placeHolderColor);
        } else {
            ImageUtil.loadImage(ivImage, mediaFile.getPath(), itemSize, itemSize);
        }
    }

    /**
     * 设置站位色颜色
     */
    public void setPlaceholderColor(int placeHolderColor){
        this.placeHolderColor = placeHolderColor;
        notifyDataSetChanged();
    }
}
