/*
 * Lists camera logos, each with its image and name, and treats an entry named "+" as the tile for
 * adding a custom logo.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.CameraLogoEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;

public class CameraLogoDownloadListAdapter extends BaseQuickAdapter<CameraLogoEntity, BaseViewHolder> {

    public CameraLogoDownloadListAdapter(int layoutResId, @Nullable List<CameraLogoEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CameraLogoEntity item) {
        ImageView ivCameraLogo = helper.getView(R.id.iv_camera_logo);
        // A name of exactly "+" marks the add tile, which shows a bundled drawable and a fixed
        // label instead of the entry's URL and name; getName must not be null here.
        if (item.getName().equals("+")) {
            ImageUtil.loadImage(ivCameraLogo, R.drawable.native_camera_logo_add);
            helper.setText(R.id.tv_camera_logo_name, "自定义Logo");
        } else {
            ImageUtil.loadImage(ivCameraLogo, item.getUrl());
            helper.setText(R.id.tv_camera_logo_name, item.getName());
        }
    }
}
