/*
 * Binds a list of path strings to image cells that are 720px wide. Each cell's height comes from
 * heightMode, and verticalMargin sets the top and bottom margins of the inner cells. The item "+"
 * shows an add icon on a gray background instead of an image. Items whose path contains the cache
 * directory are always 720 high, whatever heightMode is. Both setters bind every row again.
 */
package com.lcw.daodaopic.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;

import java.util.List;

import util.CacheDirUtil;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.view.PressedImageView;

public class ImageSplitExpandAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

    //图片高度模式
    private int heightMode = 0;
    private int verticalMargin = 0;

    public ImageSplitExpandAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        PressedImageView imageView = helper.getView(R.id.iv_pic);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // With the width fixed at 720, each mode gives a ratio. For example, mode 2 (1080) is 2:3
        // and mode 5 (405) is 16:9.
        layoutParams.width = 720;
        switch (heightMode) {
            case 0:
                layoutParams.height = 720;
                break;
            case 1:
                layoutParams.height = 480;
                break;
            case 2:
                layoutParams.height = 1080;
                break;
            case 3:
                layoutParams.height = 540;
                break;
            case 4:
                layoutParams.height = 960;
                break;
            case 5:
                layoutParams.height = 405;
                break;
            case 6:
                layoutParams.height = 1280;
                break;
        }

        // With exactly three items, only the middle one (position 1) gets margins. Otherwise
        // positions 1 and 3 get them, so in a five-item list a margin falls between every pair of
        // neighbours.
        if (mData.size() == 3) {
            if (helper.getAdapterPosition() == 1) {
                layoutParams.topMargin = verticalMargin;
                layoutParams.bottomMargin = verticalMargin;
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
        } else {
            if (helper.getAdapterPosition() == 1 || helper.getAdapterPosition() == 3) {
                layoutParams.topMargin = verticalMargin;
                layoutParams.bottomMargin = verticalMargin;
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
        }

        // This is a substring test, so it matches any item with the cache directory anywhere
        // inside it. Such items overwrite the chosen height with 720, so heightMode has no effect
        // on them.
        if (item.contains(CacheDirUtil.getCacheDir())) {
            layoutParams.height = 720;
            imageView.setLayoutParams(layoutParams);
            // The size requested for loading is the layout size just set, 720x720.
            ImageUtil.loadImageWithSignature(imageView, item, layoutParams.width, layoutParams.height);
        } else {
            imageView.setLayoutParams(layoutParams);
            // The literal "+" is a placeholder entry, not a file path.
            if ("+".equals(item)) {
                imageView.setImageResource(R.drawable.ic_add_32dp_black);
                imageView.setBackgroundColor(MApplication.getInstance().getResources().getColor(top.tordedor.foundation.R.color.gray_bg_EAEDF0));
            } else {
                ImageUtil.loadImageWithSignature(imageView, item, layoutParams.width, layoutParams.height);
            }
        }
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
        notifyDataSetChanged();
    }

    public void setHeightMode(int heightMode) {
        this.heightMode = heightMode;
        notifyDataSetChanged();
    }
}
