/*
 * Shows image tiles in a draggable three-column grid. Each tile is drawn by WechatImageView with a
 * shared paint colour and alpha and a draw type chosen by position. Changing the colour or the
 * alpha redraws every cell.
 */
package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.entity.MediaFile;
import com.lcw.daodaopic.view.WechatImageView;

import java.util.List;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ScreenUtil;

/**
 * 微信风格切图adapter
 */
public class WechatSplitImageAdapter extends BaseItemDraggableAdapter<MediaFile, BaseViewHolder> {

    private int paintColor = 0xff000000;
    private int paintAlpha = 255; //范围0-255
    private int itemSize;

    public WechatSplitImageAdapter(int layoutResId, List<MediaFile> data) {
        super(layoutResId, data);
        itemSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 3;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MediaFile item) {
        int adapterPosition = baseViewHolder.getAdapterPosition();
        WechatImageView ivChatImage = baseViewHolder.getView(R.id.id_item_wechat_image_iv);
        ivChatImage.setPaintColor(paintColor);
        ivChatImage.setPaintAlpha(paintAlpha);
        // Read as a 3x3 grid, this gives the top-left cell type 1, top-middle and middle-right
        // type 2, middle-left and bottom-middle type 3, and bottom-right type 4. The centre,
        // top-right, bottom-left and any later cell get type 0.
        if (adapterPosition == 0) {
            ivChatImage.setDrawType(1);
        } else if (adapterPosition == 1 || adapterPosition == 5) {
            ivChatImage.setDrawType(2);
        } else if (adapterPosition == 3 || adapterPosition == 7) {
            ivChatImage.setDrawType(3);
        } else if (adapterPosition == 8) {
            ivChatImage.setDrawType(4);
        } else {
            ivChatImage.setDrawType(0);
        }
        ImageUtil.loadImage(ivChatImage, item.getPath(), itemSize, itemSize);
    }

    /**
     * Returns the stored 0-255 value, not the 0-100 value that setPaintAlpha takes.
     */
    public int getPaintAlpha() {
        return paintAlpha;
    }

    public int getPaintColor() {
        return paintColor;
    }

    /**
     * 设置透明度
     * @param paintAlpha 范围0-100
     */
    public void setPaintAlpha(int paintAlpha) {
        // Scales 0-100 to 0-255 with truncation: 50 gives 127, and 100 gives 255.
        this.paintAlpha = (int)(paintAlpha*2.55f);
        notifyDataSetChanged();
    }

    /**
     * 设置颜色
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        notifyDataSetChanged();
    }
}
