/*
 * Shows one row per ImageMd5Entity: a thumbnail of the file, its old MD5 struck through, its new
 * MD5, and a label for whether the file is an image or a video.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.ImageMd5Entity;

import java.util.List;

import util.MediaFileUtil;

import top.tordedor.foundation.utils.ImageUtil;

public class ImageMd5Adapter extends BaseItemDraggableAdapter<ImageMd5Entity, BaseViewHolder> {

    public ImageMd5Adapter(int layoutResId, List<ImageMd5Entity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageMd5Entity item) {
        ImageView imageView = helper.getView(2131296778);
        ImageUtil.loadImage(imageView, item.filePath);
        TextView textView = helper.getView(R.id.tv_old_md5);
        textView.setText(item.oldMd5);
        // setFlags replaces all of the paint's flags, so anti-aliasing is set again here together
        // with the strike-through.
        textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Any path that MediaFileUtil.isImage rejects gets the video label, including files of
        // other kinds.
        if (MediaFileUtil.isImage(item.filePath)) {
            helper.setText(R.id.tv_type, "图片");
        } else {
            helper.setText(R.id.tv_type, "视频");
        }

        helper.setText(R.id.tv_new_md5, item.newMd5);
    }
}
