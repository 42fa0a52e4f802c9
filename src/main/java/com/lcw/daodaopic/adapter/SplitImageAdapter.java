/*
 * Shows the tiles of a split image in a grid. Each tile is loaded by path at one square size,
 * which is chosen once from the split type.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ScreenUtil;

/**
 * 九宫格切图adapter
 */
public class SplitImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int itemSize;

    public SplitImageAdapter(int layoutResId, List<String> data, int splitType) {
        super(layoutResId, data);
        // Split counts 2 and 4 use half the screen width, and 3, 6 and 9 use a third. Any other
        // value falls back to half. On a 1080 px screen that is 540 or 360.
        switch (splitType) {
            case 2:
            case 4:
                itemSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 2;
                break;
            case 3:
            case 6:
            case 9:
                itemSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 3;
                break;
            default:
                itemSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 2;
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String path) {
        ImageView ivImage = baseViewHolder.getView(R.id.iv_cell);
        // Every tile is requested at the same size, so one value computed up front serves all
        // rows.
        ImageUtil.loadImage(ivImage, path, itemSize, itemSize);
    }
}
