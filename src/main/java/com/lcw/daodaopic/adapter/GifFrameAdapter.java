/*
 * Shows GIF frames in a draggable list, each with its select icon visible and its close icon
 * hidden. Checked frames are tinted with a blue colour filter.
 */
package com.lcw.daodaopic.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class GifFrameAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    public GifFrameAdapter(int layoutResId, @Nullable List<MediaFile> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        PressedImageView ivImage = helper.getView(R.id.iv_image);
        ImageUtil.loadImage(ivImage, item.getPath());
        helper.setVisible(R.id.iv_close, false);
        helper.setVisible(R.id.iv_select, true);
        if (item.isChecked()) {
            ivImage.setColorFilter(MApplication.getInstance().getResources().getColor(top.tordedor.foundation.R.color.blue_77108ee9));
        } else {
            // The filter must be cleared, because a recycled view may still carry the tint of a
            // checked frame.
            ivImage.setColorFilter(null);
        }
        // convert only reflects isChecked; toggling it is left to the child click listener for
        // these two views.
        helper.addOnClickListener(R.id.iv_image, R.id.iv_select);
    }

}
