/*
 * Shows each SearchImageEntity as one image loaded from its picPath into a PressedImageView. It
 * keeps no state of its own and registers no child click targets.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.SearchImageEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class SearchImageListAdapter extends BaseItemDraggableAdapter<SearchImageEntity, BaseViewHolder> {

    public SearchImageListAdapter(int layoutResId, List<SearchImageEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchImageEntity item) {
        PressedImageView imageView = helper.getView(R.id.iv_photo);
        ImageUtil.loadImage(imageView,item.picPath);
    }
}
