/*
 * Shows the chosen media as square thumbnails, a third of the screen width, on a white
 * placeholder. Clicks on the photo and on one more child view are forwarded to the adapter's child
 * click listener, and the adapter keeps no selection state of its own.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ScreenUtil;
import top.tordedor.foundation.view.PressedImageView;

public class MediaPickerPreAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    private int thumbnailSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 3;

    public MediaPickerPreAdapter(int layoutResId, List<MediaFile> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {

        String path = item.getPath();


        PressedImageView imageView = helper.getView(R.id.iv_photo);
        ImageUtil.loadImageForPhotoWall(imageView, path, thumbnailSize, thumbnailSize, top.tordedor.foundation.R.color.white);

        helper.addOnClickListener(R.id.iv_photo, 2131296762);

    }
}
