/*
 * Shows media files in a list whose order can be changed by dragging, loading each file's path
 * into its image view; no per-item state is kept.
 */
package com.lcw.daodaopic.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class ImageBatchActionAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    public ImageBatchActionAdapter(int layoutResId, @Nullable List<MediaFile> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        PressedImageView ivImage = helper.getView(R.id.sdv);
        ImageUtil.loadImage(ivImage, item.getPath());
    }
}
