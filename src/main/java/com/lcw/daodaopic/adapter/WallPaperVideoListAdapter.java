/*
 * Shows preview images for video wallpapers. When a remote config flag is on, the host in each
 * image URL is optionally swapped for a fixed alternative.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperVideoEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import helper.ConfigManager;

import top.tordedor.foundation.utils.ImageUtil;

/**
 * 动态壁纸列表adapter
 */
public class WallPaperVideoListAdapter extends BaseQuickAdapter<WallPaperVideoEntity.ResBean.VideowpBean,BaseViewHolder> {

    private boolean useAibizhiHost;

    public WallPaperVideoListAdapter(int layoutResId, List<WallPaperVideoEntity.ResBean.VideowpBean> data) {
        super(layoutResId, data);
        // The flag is read a single time in the constructor and applies to every row this adapter
        // binds.
        if ("1".equals(ConfigManager.getParam("PARAMS_WALLPAGER_SPEED"))){
            useAibizhiHost = true;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, WallPaperVideoEntity.ResBean.VideowpBean item) {
        ImageView ivImage = helper.getView(R.id.iv_wallpaper);
        String img = item.getImg();
        if (useAibizhiHost){
            Pattern pattern = Pattern.compile("img[0-9].adesk.com");
            Matcher matcher = pattern.matcher(img);
            // A host with a digit after img, such as img7, is swapped. Any URL that does not match
            // loads unchanged.
            if (matcher.find()){
                img = img.replace(matcher.group(),"img.aibizhi.adesk.com");
            }
        }
        ImageUtil.loadImage(ivImage,img);
    }
}
