/*
 * Lists OtherAppEntity items with one row each: the app name, an icon loaded from the entity's
 * icon value through ImageUtil, and a description. It has no state beyond the base adapter's data
 * list and registers no click targets.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.OtherAppEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;

public class OtherAppListAdapter extends BaseQuickAdapter<OtherAppEntity, BaseViewHolder> {

    public OtherAppListAdapter(int layoutResId, List<OtherAppEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OtherAppEntity item) {
        helper.setText(R.id.tv_app_name, item.getName());
        ImageView iconImageView = helper.getView(R.id.iv_icon);
        ImageUtil.loadImage(iconImageView, item.getIcon());
        helper.setText(R.id.tv_describe, item.getDescribe());
    }
}
