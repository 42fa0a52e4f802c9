/*
 * Binds each string item, used as an image path, into a list row by loading it into that row's
 * image view.
 */
package com.lcw.daodaopic.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.R;

import top.tordedor.foundation.utils.ImageUtil;

public class MaterialListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected MaterialListAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder holder, String s) {

        // Routes binding through bindImage so subclasses can change how the image is shown.
        bindImage(holder, s);
    }

    /**
     * 将图片路径加载到条目的图片控件中
     */
    protected void bindImage(BaseViewHolder holder, String path) {
        ImageView iv = holder.getView(R.id.iv_image_content);
        ImageUtil.loadImage(iv, path);
    }
}
