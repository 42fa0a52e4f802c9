/*
 * Lists wallpaper categories by name and marks the chosen one with the accent text colour and a
 * visible indicator view. setSelectedPosition redraws every row, so the earlier choice loses its
 * mark.
 */
package com.lcw.daodaopic.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.WallPaperCategoryEntity;

import java.util.List;

/**
 * 壁纸分类列表adapter
 */
public class WallPaperCategoryListAdapter extends BaseQuickAdapter<WallPaperCategoryEntity.ResBean.CategoryBean,BaseViewHolder> {

    /**
     * -1 matches no adapter position, so nothing is marked until a selection is set.
     */
    private int selectedPosition = -1;

    public WallPaperCategoryListAdapter(int layoutResId, List<WallPaperCategoryEntity.ResBean.CategoryBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WallPaperCategoryEntity.ResBean.CategoryBean item) {
        TextView tvClassify = helper.getView(R.id.tv_classify);
        tvClassify.setText(item.getName());
        // Both branches set the colour and the indicator, because a recycled row may have been the
        // selected one.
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
