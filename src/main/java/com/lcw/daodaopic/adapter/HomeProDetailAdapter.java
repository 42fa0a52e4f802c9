/*
 * Binds home feature cards: title, description, icon resource, a background colour cycled through
 * ColorPalette by position, and an optional badge whose text depends on which menu string the
 * title matches. Card clicks go to the adapter's child click listener.
 */
package com.lcw.daodaopic.adapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.ColorPalette;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.HomeProDetailEntity;

import java.util.List;

public class HomeProDetailAdapter extends BaseQuickAdapter<HomeProDetailEntity, BaseViewHolder> {

    public HomeProDetailAdapter(int layoutResId, @Nullable List<HomeProDetailEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeProDetailEntity item) {
        //标题
        helper.setText(R.id.tv_title, item.title);
        //描述信息
        helper.setText(R.id.tv_note, item.describe);
        //图标
        helper.setImageResource(R.id.iv_logo, item.iconRes);
        //背景色
        int pos = helper.getAdapterPosition();
        // Skips the colour when the holder has no position, since NO_POSITION is -1 and would give
        // a negative index.
        if (pos != RecyclerView.NO_POSITION) {
            helper.setBackgroundRes(R.id.view_bg, ColorPalette.colors[pos % ColorPalette.colors.length]);
        }
        //标记
        if (item.isShowTip) {
            helper.setVisible(R.id.tv_tip, true);
            // Titles are compared with the localized menu strings: menu 3 gets the limited-free
            // badge, menu 2 the popular badge, and any other title the new badge.
            if (item.title.equals(MApplication.getInstance().getString(R.string.home_pro_menu3))) {
                helper.setText(R.id.tv_tip, "限免");
            } else if (item.title.equals(MApplication.getInstance().getString(R.string.home_pro_menu2))) {
                helper.setText(R.id.tv_tip, "热门");
            } else {
                helper.setText(R.id.tv_tip, "新上");
            }
        } else {
            helper.setVisible(R.id.tv_tip, false);
        }
        // Clicks on the card's root view are routed to the adapter's child click listener.
        helper.addOnClickListener(R.id.cl);
    }
}
