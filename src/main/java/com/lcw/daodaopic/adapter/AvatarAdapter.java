/*
 * Loads avatar thumbnails into a grid. When the wallpaper speed setting is "1", each URL has its
 * numbered image host rewritten to a single fixed host before loading.
 */
package com.lcw.daodaopic.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.AvatarEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ConfigManager;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class AvatarAdapter extends BaseQuickAdapter<AvatarEntity.ResBean.AvatarBean, BaseViewHolder> {

    private boolean useAibizhiHost;

    public AvatarAdapter(int layoutResId, @Nullable List<AvatarEntity.ResBean.AvatarBean> data) {
        super(layoutResId, data);
        // Read once at construction, so changing the setting later does not affect an adapter that
        // already exists; any value other than "1", including null, keeps the original host.
        String speed = ConfigManager.getParam("PARAMS_WALLPAGER_SPEED");
        if ("1".equals(speed)) {
            //使用爱壁纸源
            useAibizhiHost = true;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AvatarEntity.ResBean.AvatarBean item) {
        PressedImageView avatar = helper.getView(R.id.sdv);
        String avatarUrl = item.getThumb();
        if (useAibizhiHost) {
            // Only the first match is used, but replace swaps every occurrence of that matched
            // text; a URL with no match is loaded unchanged.
            Pattern pattern = Pattern.compile("img[0-9].adesk.com");
            Matcher matcher = pattern.matcher(avatarUrl);
            if (matcher.find()) {
                avatarUrl = avatarUrl.replace(matcher.group(), "img.aibizhi.adesk.com");
            }
        }
        ImageUtil.loadImage(avatar, avatarUrl);
    }
}
