/*
 * Loads each sticker's URL into the image view of its grid cell, with no other state and no click
 * wiring.
 */
package com.lcw.daodaopic.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.AvatarStickerEntity;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class AvatarStickerAdapter extends BaseQuickAdapter<AvatarStickerEntity.Data.Content, BaseViewHolder> {

    public AvatarStickerAdapter(int layoutResId, @Nullable List<AvatarStickerEntity.Data.Content> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AvatarStickerEntity.Data.Content item) {
        PressedImageView ivAvatar = helper.getView(R.id.sdv);
        // The URL is passed through unchanged; unlike the avatar list, no host rewriting is done
        // here.
        String avatarUrl = item.getUrl();
        ImageUtil.loadImage(ivAvatar, avatarUrl);
    }
}
