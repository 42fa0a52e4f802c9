/*
 * Binds each tool category to a card: a background colour cycled through ColorPalette by position,
 * the category name, an icon loaded from the tool folder under the app directory, and a wrapping
 * FlexboxLayout with one chip per item in the category. Each chip shows a checkbox set from the
 * item's checked flag. Tapping a chip toggles the box and writes the new state back into the item
 * bean, so the data list itself holds the user's picks for whoever reads it later.
 */
package com.lcw.daodaopic.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.lcw.daodaopic.ColorPalette;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.ToolsEntity;

import java.util.List;

import net.csdn.roundview.RoundLinearLayout;

import util.CacheDirUtil;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedTextView;

public class AddFavorToolsAdapter extends BaseQuickAdapter<ToolsEntity.DataBean, BaseViewHolder> {

    public AddFavorToolsAdapter(int layoutResId, @Nullable List<ToolsEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ToolsEntity.DataBean item) {
        //背景色
        RoundLinearLayout roundBg = helper.getView(R.id.ll_bg);
        // Position modulo palette length wraps the index; with a palette of 8 colours, position 9
        // gets colour 1.
        roundBg.setBackgroundResource(ColorPalette.colors[helper.getAdapterPosition() % ColorPalette.colors.length]);
        //类型名称
        helper.setText(R.id.tv_cat_name, item.getCategory_name());
        //类型icon
        ImageView catIcon = helper.getView(R.id.iv_cat_icon);
        ImageUtil.loadImage(catIcon, CacheDirUtil.getAppDir() + "/tool/" + item.getCategory_icon());
        //添加图标
        final FlexboxLayout flexboxLayout = helper.getView(R.id.fl);
        // Recycled holders still contain chips from the category they showed before, so the box is
        // emptied first; without this, chips would pile up on each rebind.
        flexboxLayout.removeAllViews();
        for (int i = 0; i < item.getItems().size(); i++) {
            final ToolsEntity.DataBean.ItemsBean itemsBean = item.getItems().get(i);
            @SuppressLint("InflateParams") View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_tool_fav, flexboxLayout, false);
            //设置FlexboxLayout布局参数
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int w = 10;
            int h = 20;
            // Margins in raw pixels come out as 10 left, 6 top, 10 right and 20 bottom.
            layoutParams.setMargins(w, w - 4, w, h);
            itemView.setLayoutParams(layoutParams);
            final CheckBox checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(itemsBean.isChecked());
            PressedTextView text = itemView.findViewById(R.id.text);
            text.setText(itemsBean.getName());
            text.setTextColor(mContext.getResources().getColor(R.color.white));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    // The bean is updated from the box after the toggle, so the state survives
                    // recycling; the next convert reads isChecked again.
                    itemsBean.setChecked(checkBox.isChecked());
                }
            });
            flexboxLayout.addView(itemView);
        }
    }
}
