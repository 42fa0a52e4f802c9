/*
 * Shows wallpaper thumbnails in a list. When a remote config flag is on, their image host is
 * switched to a fixed alternative host.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ConfigManager;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 壁纸列表adapter
 */
public class WallPaperListAdapter extends BaseQuickAdapter<WallPaperEntity.ResBean.VerticalBean,BaseViewHolder> {

    private boolean useAibizhiHost;

    public WallPaperListAdapter(int layoutResId, List<WallPaperEntity.ResBean.VerticalBean> data) {
        super(layoutResId, data);
        // The flag is read once here, so a later config change only affects adapters built
        // afterwards.
        if ("1".equals(ConfigManager.getParam("PARAMS_WALLPAGER_SPEED"))){
            useAibizhiHost = true;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, WallPaperEntity.ResBean.VerticalBean item) {
        ImageView ivImage = helper.getView(R.id.iv_wallpaper);
        String thumb = item.getThumb();
        if (useAibizhiHost){
            Pattern pattern = Pattern.compile("img[0-9].adesk.com");
            Matcher matcher = pattern.matcher(thumb);
            // Only the first match is searched for, but replace swaps every occurrence of that
            // exact text. A thumb whose host has a digit after img, such as img3, gets the fixed
            // host instead.
            if (matcher.find()){
                thumb = thumb.replace(matcher.group(),"img.aibizhi.adesk.com");
            }
        }
        ImageUtil.loadImage(ivImage,thumb);
    }
}
