/*
 * Renders media files in a draggable horizontal strip. Each image gets the shared corner radius
 * and background colour, with padding chosen by layoutMode and spacing. Every setter stores its
 * value and then refreshes all rows, since the look of each row depends on these shared fields.
 */
package com.lcw.daodaopic.adapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import net.csdn.roundview.RoundImageView;

import top.tordedor.foundation.utils.ImageUtil;

public class ImageLongHorizontalAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {
    /**
     * 0 pads all sides, 1 pads only left and right, and any other value only separates items on
     * the right.
     */
    private int layoutMode;
    private int backgroundColor;
    private int cornerRadius;
    private int spacing;

    public ImageLongHorizontalAdapter(int layoutResId, @Nullable List<MediaFile> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        //加载图片并设置圆角
        String path = item.getPath();
        RoundImageView roundImageView = helper.getView(R.id.riv_image);
        ImageUtil.loadImage(roundImageView, path);
        roundImageView.setRadius(cornerRadius);
        switch (layoutMode) {
            case 0:
                int pos = helper.getAdapterPosition();
                // NO_POSITION means the holder has no position, so the padding is left unchanged.
                if (pos != RecyclerView.NO_POSITION) {
                    if (pos == 0) {
                        // In mode 0 the first item gets spacing on every side and the rest omit
                        // the left, so neighbours share one gap; spacing 8 gives 8 on each outer
                        // edge and 8 between items.
                        helper.itemView.setPadding(spacing, spacing, spacing, spacing);
                    } else {
                        helper.itemView.setPadding(0, spacing, spacing, spacing);
                    }
                }
                break;
            case 1:
                int pos1 = helper.getAdapterPosition();
                if (pos1 != RecyclerView.NO_POSITION) {
                    if (pos1 == 0) {
                        // Same sharing of gaps as mode 0, but with no top or bottom padding.
                        helper.itemView.setPadding(spacing, 0, spacing, 0);
                    } else {
                        helper.itemView.setPadding(0, 0, spacing, 0);
                    }
                }
                break;
            default:
                int pos2 = helper.getAdapterPosition();
                if (pos2 != RecyclerView.NO_POSITION) {
                    // The last item gets no padding, so the strip has no trailing gap; three items
                    // with spacing 8 give two 8-pixel gaps.
                    if (pos2 == mData.size() - 1) {
                        helper.itemView.setPadding(0, 0, 0, 0);
                    } else {
                        helper.itemView.setPadding(0, 0, spacing, 0);
                    }
                }
                break;
        }
        // The background also fills the padding, so the gaps show this colour; until
        // setItemBackgroundColor is called it is 0, which is fully transparent.
        helper.itemView.setBackgroundColor(backgroundColor);
    }

    /**
     * Each setter triggers a full rebind, so calling several in a row redraws the list once per
     * call.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        notifyDataSetChanged();
    }

    public void setItemBackgroundColor(int color) {
        this.backgroundColor = color;
        notifyDataSetChanged();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        notifyDataSetChanged();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        notifyDataSetChanged();
    }
}
