/*
 * Shows desktop wallpaper thumbnails in a list. When a remote config flag is on, their image host
 * is rewritten to one fixed alternative.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperPcEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ConfigManager;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 电脑高清壁纸列表adapter
 */
public class WallPaperPcListAdapter extends BaseQuickAdapter<WallPaperPcEntity.ResBean.WallpaperBean,BaseViewHolder> {

    private boolean useAibizhiHost;

    public WallPaperPcListAdapter(int layoutResId, List<WallPaperPcEntity.ResBean.WallpaperBean> data) {
        super(layoutResId, data);
        // The config value must be exactly "1". It is checked only at construction, so toggling it
        // later does not change an existing adapter.
        if ("1".equals(ConfigManager.getParam("PARAMS_WALLPAGER_SPEED"))){
            useAibizhiHost = true;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, WallPaperPcEntity.ResBean.WallpaperBean item) {
        ImageView ivImage = helper.getView(R.id.iv_wallpaper);
        String thumb = item.getThumb();
        if (useAibizhiHost){
            Pattern pattern = Pattern.compile("img[0-9].adesk.com");
            Matcher matcher = pattern.matcher(thumb);
            // A thumb with no digit-numbered img host is left as it is. When there is a match,
            // every copy of the matched text is replaced, not just the first.
            if (matcher.find()){
                thumb = thumb.replace(matcher.group(),"img.aibizhi.adesk.com");
            }
        }
        ImageUtil.loadImage(ivImage,thumb);
    }
}
