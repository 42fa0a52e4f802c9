/*
 * Renders avatar category names as a single-selection list. The row whose adapter position equals
 * selectedPosition is drawn in the accent colour with its indicator visible; every other row is
 * black with the indicator hidden.
 */
package com.lcw.daodaopic.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.AvatarCategoryEntity;

import java.util.List;

public class AvatarCategoryListAdapter extends BaseQuickAdapter<AvatarCategoryEntity.ResBean.CategoryBean, BaseViewHolder> {

    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    public AvatarCategoryListAdapter(int layoutResId, @Nullable List<AvatarCategoryEntity.ResBean.CategoryBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AvatarCategoryEntity.ResBean.CategoryBean item) {
        TextView categoryTxt = helper.getView(R.id.tv_category);
        //分类名称
        categoryTxt.setText(item.getName());
        //选中状态
        if (helper.getAdapterPosition() == selectedPosition) {
            categoryTxt.setTextColor(MApplication.getInstance().getResources().getColor(com.king.app.dialog.R.color.colorAccent));
            helper.setVisible(R.id.iv_indicator, true);
        } else {
            //未选中状态
            categoryTxt.setTextColor(MApplication.getInstance().getResources().getColor(R.color.black));
            helper.setVisible(R.id.iv_indicator, false);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh is needed because both the old and the new selected rows must be redrawn;
        // an out-of-range position simply highlights nothing.
        notifyDataSetChanged();
    }
}
