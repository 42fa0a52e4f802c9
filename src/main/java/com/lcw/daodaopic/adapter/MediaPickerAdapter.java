/*
 * Feeds a grid of MediaFile thumbnails used to pick media. Each cell shows the file size plus
 * either the video duration or the pixel size, a tag icon for videos and GIFs, and a numbered
 * badge when the item is selected. Selection state lives in the MediaSelectionManager passed in.
 * convert only reads that state, and it registers click targets so the host can change the
 * selection and bind again. getSectionName gives the fast-scroll bubble each item's modified date.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.MediaFile;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import selection.MediaSelectionManager;

import util.DateFormatUtil;
import util.FileUtil;
import util.MediaFileUtil;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ScreenUtil;
import top.tordedor.foundation.view.PressedImageView;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaFile, BaseViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Thumbnails are requested as squares with this edge, a third of the screen width in pixels.
     */
    private int thumbnailSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 3;
    private MediaSelectionManager mediaSelector;

    public MediaPickerAdapter(int layoutResId, List<MediaFile> data, MediaSelectionManager mediaSelector) {
        super(layoutResId, data);
        this.mediaSelector = mediaSelector;
    }

    @Override
    public String getSectionName(int position) {
        // getModified is multiplied by 1000, so it is read as seconds and passed on as
        // milliseconds. The long literal keeps the product from overflowing int.
        return DateFormatUtil.formatDate(mData.get(position).getModified() * 1000L);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {

        String path = item.getPath();

        /******************image Bg*********************/
        int colorId = top.tordedor.foundation.R.color.green_wall_b6c49e;//green
        // Even positions get blue and odd positions get red. The green default stays only for
        // NO_POSITION, because -1 % 2 is -1 in Java.
        switch (helper.getAdapterPosition() % 2) {
            case 0:
                colorId = top.tordedor.foundation.R.color.blue_wall_a6cbd9;//blue
                break;
            case 1:
                colorId = top.tordedor.foundation.R.color.red_wall_e8b8a7;//red
                break;
        }


        PressedImageView imageView = helper.getView(R.id.iv_photo);
        ImageUtil.loadImageForPhotoWall(imageView, path, thumbnailSize, thumbnailSize, colorId);
        /*******************check***********************/
        helper.setVisible(2131296766, true);
        helper.setVisible(R.id.tv_desc, true);
        // Videos get a tag icon and show their duration under the size. Everything else shows its
        // pixel size instead.
        if (MediaFileUtil.isVideo(path)) {
            helper.setGone(R.id.iv_tag, true);
            helper.setImageResource(R.id.iv_tag, 2131624045);
            helper.setText(R.id.tv_desc, FileUtil.formatFileSize(item.getSize()) + "\n" + DateFormatUtil.formatDuration(item.getDuration()));
        } else {
            if (MediaFileUtil.isGif(path)) {
                helper.setGone(R.id.iv_tag, true);
                helper.setImageResource(R.id.iv_tag, 2131623971);
            } else {
                helper.setGone(R.id.iv_tag, false);
            }
            int width = item.getWidth();
            int height = item.getHeight();
            // When either stored side is 0, both sides are read from the file header instead. Only
            // the bounds are decoded, not the pixels.
            if (width == 0 || height == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                width = options.outWidth;
                height = options.outHeight;
            }
            helper.setText(R.id.tv_desc, FileUtil.formatFileSize(item.getSize()) + "\n" + width + " x " + height);
        }

        TextView checkNum = helper.getView(R.id.tv_check_num);
        // A selected item shows the badge with its selection number, and the badge scales up to
        // 1.3x over 350ms on every bind.
        if (mediaSelector.isSelected(item)) {
            helper.setVisible(2131296762, true);
            helper.setVisible(R.id.tv_check_num, true);
            // The number is set on every bind, so a recycled row never keeps an old one.
            helper.setText(R.id.tv_check_num, String.valueOf(mediaSelector.getSelectedNumber(item)));
            ViewCompat.animate(checkNum)
                    .scaleX(1.3f)
                    .scaleY(1.3f)
                    .setDuration(350)
                    .start();
        } else {
            helper.setVisible(2131296762, false);
            helper.setVisible(R.id.tv_check_num, false);
        }

        // These ids are the click targets reported to the host's child click listener.
        helper.addOnClickListener(R.id.iv_photo, 2131296762, 2131296766);
    }

    /**
     * Returns null for a null or empty list. For a non-empty list, an out-of-range position goes
     * straight to List.get and throws.
     */
    public MediaFile getMediaFileAt(int position) {
        if (mData != null && !mData.isEmpty()) {
            return mData.get(position);
        }
        return null;
    }
}
