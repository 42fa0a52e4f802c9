/*
 * Shows a list of colours as swatches with hex labels. Black or white label text is chosen from
 * the colour's relative luminance so the label stays readable.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;

import java.util.List;

import util.ColorFormat;

public class ImageColorfulAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public ImageColorfulAdapter(int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        View colorBg = helper.getView(R.id.view_color_bg);
        colorBg.setBackgroundColor(item);
        TextView tvHexColor = helper.getView(R.id.tv_hex_color);
        String color = ColorFormat.toHexString(item);
        tvHexColor.setText(color);
        double luminance = ColorUtils.calculateLuminance(item);
        // Luminance runs from 0 to 1; 0.5 and above gets black text, and an exact 0 also gets
        // black, so fully transparent 0x00000000 is labelled in black because alpha is ignored.
        if (luminance >= 0.5) {
            tvHexColor.setTextColor(Color.BLACK);
        } else if (luminance == 0) {
            tvHexColor.setTextColor(Color.BLACK);
        } else {
            tvHexColor.setTextColor(Color.WHITE);
        }
    }
}
