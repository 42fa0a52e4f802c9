/*
 * Loads each GIF entry's image by appending its path to a fixed base address and passing the
 * result through ApiUrls.outside.
 */
package com.lcw.daodaopic.adapter;

import com.lcw.daodaopic.ApiUrls;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.GifImageEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;

public class GifImageListAdapter extends BaseQuickAdapter<GifImageEntity, BaseViewHolder> {

    public GifImageListAdapter(int layoutResId, @Nullable List<GifImageEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GifImageEntity item) {
        // The entity path is appended directly after the base address's trailing slash, with no
        // encoding.
        ImageUtil.loadImage((ImageView) helper.getView(R.id.sdv), ApiUrls.outside("http://image.dbbqb.com/" + item.getPath()));
    }
}
