/*
 * Lays out MediaFile images as a vertical stack of overlapping cards. Each image is scaled to one
 * fixed width, and each item after the first is pulled up by a percentage of its own scaled
 * height. Image sizes are read from the file headers once and cached by path in sizeCache, so
 * later binds do not decode again. Later positions get a lower translationZ, so each image is
 * drawn above the one that follows it.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.tordedor.foundation.utils.DisplayUtil;
import top.tordedor.foundation.utils.ImageUtil;

public class ImageMovieAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    /**
     * Percentage of each image's scaled height that slides under the item above it.
     * setOverlapPercent does not notify the adapter, so only rows bound afterwards use a new
     * value.
     */
    private int overlapPercent = 70;
    private final Map<String, int[]> sizeCache = new HashMap<>();
    /**
     * Screen width minus 48dp, computed once when the adapter is created and used as the width of
     * every image.
     */
    private final int itemWidth = (DisplayUtil.getScreenWidth(MApplication.getInstance()) - DisplayUtil.dip2px(MApplication.getInstance(), 48));

    public ImageMovieAdapter(int layoutResId, List<MediaFile> data) {
        super(layoutResId, data);
    }

    /**
     * Returns {width, height} and caches the pair by path. It returns null, with nothing cached,
     * only when the decode throws.
     */
    private int[] getImageSize(String path) {
        if (sizeCache.containsKey(path)) {
            return sizeCache.get(path);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
                // allocating any pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int[] size = new int[]{options.outWidth, options.outHeight};
                sizeCache.put(path, size);
                return size;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        String path = item.getPath();
        if (path == null) return;

        ImageView imageView = helper.getView(R.id.iv_pic);
        int position = helper.getAdapterPosition();

        int[] size = getImageSize(path);
        if (size == null) return;
        int width = size[0];
        int height = size[1];

        // Keeps the aspect ratio at itemWidth. For example, a 2000x3000 image with itemWidth 1000
        // gives 3000 / (2000 / 1000) = 1500.
        int scaledHeight = (int) (height / (width * 1.0f / itemWidth));
        ImageUtil.loadImage(imageView, path, itemWidth, scaledHeight);
        // Z drops by position: position 3 gets -3, so it sits beneath position 2 where the two
        // overlap.
        imageView.setTranslationZ(-position);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(itemWidth, scaledHeight);
        }
        if (position != 0) {
            // The top margin is negative. With scaledHeight 1500 and overlap 70 it is -1050, so
            // this item rises 1050px under the bottom of the item above.
            int margin = -(int) (scaledHeight * 1.0 / 100 * overlapPercent);
            // Layout params are set again only when the margin actually changes, so an unchanged
            // bind asks for no new layout.
            if (layoutParams.topMargin != margin) {
                layoutParams.topMargin = margin;
                imageView.setLayoutParams(layoutParams);
            }
        } else {
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0;
                imageView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setOverlapPercent(int overlapPercent) {
        this.overlapPercent = overlapPercent;
    }
}
