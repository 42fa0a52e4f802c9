/*
 * Binds a list of MediaFile items to rows that each load one image with rounded corners, pad the
 * row so the images stack with a set gap, and paint the row background. The four setters store
 * display settings and then call notifyDataSetChanged, so every visible row is bound again with
 * the new values. convert reads those fields on each bind. Mode 0 pads all four sides, mode 1 pads
 * only top and bottom, and any other mode pads only below every row except the last.
 */
package com.lcw.daodaopic.adapter;

import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import net.csdn.roundview.RoundImageView;

import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class ImageLongVerticalAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    /**
     * Passed to RoundImageView.setRadius on each bind. setRadiusPx fills it with the given px
     * value after DisplayUtil.px2dip.
     */
    private int radiusDp;
    private int backgroundColor;
    // how the item spacing is applied as padding: 0, 1 or any other value
    private int mode;
    /**
     * Gap in pixels that convert uses as padding. It defaults to 0, so rows have no gap until
     * setItemSpacing is called.
     */
    private int itemSpacing;

    public ImageLongVerticalAdapter(int layoutResId, List<MediaFile> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        String path = item.getPath();
        RoundImageView imageView = (PressedImageView) helper.getView(R.id.iv_pic);
        ImageUtil.loadImage(imageView, path);
        imageView.setRadius(radiusDp);
        if(mode == 0){
            // For a holder at NO_POSITION, padding is left as the recycled view already had it.
            int position = helper.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Only the first row gets top padding, and every row gets bottom padding, so two
                // neighbours are separated by one itemSpacing, not two. For example, spacing 8
                // gives 8px above row 0 and 8px between each pair.
                if(position == 0){
                    helper.itemView.setPadding(itemSpacing,itemSpacing,itemSpacing,itemSpacing);
                }else {
                    helper.itemView.setPadding(itemSpacing,0,itemSpacing,itemSpacing);
                }
            }
        }else if(mode == 1){
            int position = helper.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if(position == 0){
                    helper.itemView.setPadding(0,itemSpacing,0,itemSpacing);
                }else {
                    helper.itemView.setPadding(0,0,0,itemSpacing);
                }
            }
        }else{
            int position = helper.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Every row except the last gets bottom padding, so the gaps fall only between
                // images and the list ends flush. With 3 items, rows 0 and 1 get itemSpacing below
                // and row 2 gets none.
                if(position != mData.size()-1){
                    helper.itemView.setPadding(0,0,0,itemSpacing);
                }else {
                    helper.itemView.setPadding(0,0,0,0);
                }
            }
        }

        helper.itemView.setBackgroundColor(backgroundColor);
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        notifyDataSetChanged();
    }

    public void setItemSpacing(int px) {
        itemSpacing = px;
        notifyDataSetChanged();
    }

    public void setRadiusPx(int px) {
        this.radiusDp = DisplayUtil.px2dip(MApplication.getInstance(), px);
        notifyDataSetChanged();
    }
}
