/*
 * Shows video wallpaper categories by name and marks the selected one with the accent colour and a
 * visible indicator view. One category name is shown under a different label.
 */
package com.lcw.daodaopic.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperVideoCategoryEntity;

import java.util.List;

/**
 * 动态壁纸分类列表adapter
 */
public class WallPaperVideoCategoryListAdapter extends BaseQuickAdapter<WallPaperVideoCategoryEntity.ResBean.CategoryBean,BaseViewHolder> {

    /**
     * Starting at -1 leaves every row unmarked, because no adapter position is negative.
     */
    private int selectedPosition = -1;

    public WallPaperVideoCategoryListAdapter(int layoutResId, List<WallPaperVideoCategoryEntity.ResBean.CategoryBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WallPaperVideoCategoryEntity.ResBean.CategoryBean item) {
        TextView tvClassify = helper.getView(R.id.tv_classify);
        String type = item.getName();
        // Only the displayed label changes. The item's own name stays as it was, so code that
        // reads the bean still sees the original text.
        if (type.contains("热门推荐")){
            type = "综合类型";
        }
        tvClassify.setText(type);
        // Colour and indicator are reset in the else branch so that recycled rows lose a stale
        // highlight.
        if (helper.getAdapterPosition() == selectedPosition) {
            tvClassify.setTextColor(MApplication.getInstance().getResources().getColor(com.king.app.dialog.R.color.colorAccent));
            helper.setVisible(R.id.view_led,true);
        } else {
            tvClassify.setTextColor(MApplication.getInstance().getResources().getColor(R.color.black_212121));
            helper.setVisible(R.id.view_led,false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
