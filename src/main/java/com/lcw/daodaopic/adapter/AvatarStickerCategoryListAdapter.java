/*
 * Shows plain string category names as a single-selection list. The row at selectedPosition gets
 * the red active colour and a visible indicator; the rest are black without it.
 */
package com.lcw.daodaopic.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.List;

public class AvatarStickerCategoryListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at -1, a position no row has, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;

    public AvatarStickerCategoryListAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView categoryTxt = helper.getView(R.id.tv_category);
        //分类名称
        categoryTxt.setText(item);
        //选中状态
        if (helper.getAdapterPosition() == selectedPosition) {
            categoryTxt.setTextColor(MApplication.getInstance().getResources().getColor(top.tordedor.foundation.R.color.red_active));
            helper.setVisible(R.id.iv_indicator, true);
        } else {
            //未选中状态
            categoryTxt.setTextColor(MApplication.getInstance().getResources().getColor(R.color.black));
            helper.setVisible(R.id.iv_indicator, false);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row so the previously selected row loses its highlight as the new one
        // gains it.
        notifyDataSetChanged();
    }
}
