/*
 * Binds each VideoCoverBean to one grid cell: its file path is loaded into the cover ImageView at
 * imageSize by imageSize, and clicks on that view are registered with the adapter's child-click
 * mechanism.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.VideoCoverBean;

import top.tordedor.foundation.utils.ImageUtil;

public class VideoCoverAdapter extends BaseQuickAdapter {
    private int imageSize;

    /**
     * BaseQuickAdapter is used raw here, so each item arrives as Object and is cast before being
     * passed to the typed overload; a non-VideoCoverBean item would throw ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        convert(baseViewHolder, ((VideoCoverBean)o));
    }

    protected void convert(BaseViewHolder baseViewHolder, VideoCoverBean videoCoverBean){
        ImageUtil.loadImage((ImageView) baseViewHolder.getView(R.id.iv_video_cover), videoCoverBean.filePath, imageSize, imageSize);
        baseViewHolder.addOnClickListener(R.id.iv_video_cover);
    }

    protected VideoCoverAdapter() {
        super(0);
    }
}
