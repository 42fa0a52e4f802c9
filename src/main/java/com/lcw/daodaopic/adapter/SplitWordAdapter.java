/*
 * Renders each string of a word split as a rounded text tile. All tiles share one background
 * colour, text colour, corner radius and text size. Each setter stores its value and redraws the
 * whole list, so a change applies to every tile at once.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.List;

import net.csdn.roundview.RoundTextView;

import top.tordedor.foundation.utils.DisplayUtil;

/**
 * 文字切图adapter
 */
public class SplitWordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * The defaults are read from app resources when the adapter is built: a teal background with
     * white text, square corners and size 26.
     */
    private int backgroundColor = MApplication.getInstance().getResources().getColor(R.color.teal_00897B);
    private int textColor = MApplication.getInstance().getResources().getColor(top.tordedor.foundation.R.color.white);
    private int radius = 0;
    private int textSize = 26;

    public SplitWordAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {
        RoundTextView tvWord = baseViewHolder.getView(R.id.tv_word);
        // Every style property is set on each bind, so a recycled view never keeps the look of a
        // previous row or an older setting.
        tvWord.setText(s);
        tvWord.setTextColor(textColor);
        tvWord.setBackgroundColor(backgroundColor);
        // radius goes through px2dip, while textSize is passed on without conversion.
        tvWord.setRadius(DisplayUtil.px2dip(mContext, radius));
        // textSize is given to setTextSize as sp, which applies the density itself.
        tvWord.setTextSize(textSize);
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        notifyDataSetChanged();
    }

    /**
     * 设置圆角半径
     */
    public void setRadius(int radius) {
        this.radius = radius;
        notifyDataSetChanged();
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataSetChanged();
    }
}
