/*
 * Displays image file paths as a photo wall of square thumbnails, one third of the screen width,
 * each captioned with its file size and pixel dimensions. Thumbnails load over a placeholder
 * colour that alternates by position, and image taps go to the adapter's child click listener.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;

import java.io.File;
import java.util.List;

import util.FileUtil;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ScreenUtil;
import top.tordedor.foundation.view.PressedImageView;

public class CompressListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int thumbnailSize;

    public CompressListAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        // Computed once at construction; a 1080-pixel-wide screen gives 360-pixel thumbnails.
        thumbnailSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 3;
    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        helper.setVisible(R.id.iv_select, false);
        helper.setVisible(R.id.tv_bottom, true);

        //尺寸&大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads width and height without allocating pixels; if the file
        // cannot be decoded, both are reported as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // File.length returns 0 for a missing file, so the caption then shows a zero size.
        long size = new File(s).length();
        helper.setText(R.id.tv_bottom, FileUtil.formatFileSize(size) + "\n" + width + " x " + height);

        //加载缩略图
        int bgResId = top.tordedor.foundation.R.color.green_wall_b6c49e;
        // Even positions get blue and odd positions red; NO_POSITION (-1) gives -1 % 2 = -1, so
        // that case keeps the green default.
        int idx = helper.getAdapterPosition() % 2;
        switch (idx) {
            case 0:
                bgResId = top.tordedor.foundation.R.color.blue_wall_a6cbd9;
                break;
            case 1:
                bgResId = top.tordedor.foundation.R.color.red_wall_e8b8a7;
                break;
        }
        PressedImageView ivImage = helper.getView(R.id.iv_image);
        ImageUtil.loadImageForPhotoWall(ivImage, s, thumbnailSize, thumbnailSize, bgResId);
        helper.addOnClickListener(R.id.iv_image);
    }

}
