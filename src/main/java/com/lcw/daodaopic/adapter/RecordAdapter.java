/*
 * Shows a mixed list of MediaFile records in two layouts chosen by item type: a media thumbnail
 * cell, and a document row with a title and size. Selection is held by the MediaSelectionManager
 * singleton. convert reads it to show check marks, to darken selected thumbnails, and to show the
 * checks only in selection mode. setRangeSelected changes the selection for a run of positions and
 * notifies only the rows whose state changed. Clicks and long clicks go to the host through child
 * listeners.
 */
package com.lcw.daodaopic.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lcw.daodaopic.MApplication;
import top.tordedor.foundation.R;
import com.lcw.daodaopic.entity.ItemType;
import com.lcw.daodaopic.entity.MediaFile;

import java.util.List;

import selection.MediaSelectionManager;

import util.DateFormatUtil;
import util.FileUtil;
import util.MediaFileUtil;

import top.tordedor.foundation.utils.ImageUtil;
import top.tordedor.foundation.utils.ScreenUtil;
import top.tordedor.foundation.view.PressedImageView;

public class RecordAdapter extends BaseMultiItemQuickAdapter<MediaFile, BaseViewHolder> {

    private int thumbnailSize;
    /**
     * The same list object given to the base adapter, kept so setRangeSelected can check its
     * bounds.
     */
    private List<MediaFile> mediaFiles;

    public RecordAdapter(List<MediaFile> data) {
        super(data);
        // The item type of each MediaFile picks one of these two layouts, which is why
        // BaseMultiItemQuickAdapter requires a MultiItemEntity element type.
        addItemType(ItemType.ITEM_TYPE_MEDIA, R.layout.item_image_picker_photo);
        addItemType(ItemType.ITEM_TYPE_PDF, R.layout.item_image_picker_record);
        this.mediaFiles = data;

        thumbnailSize = ScreenUtil.getScreenWidth(MApplication.getInstance()) / 3;
    }

    /**
     * 选择范围内的图片
     */
    private void selectRange(int startPosition, int endPosition) {
        // Both ends are inclusive. Only items not yet selected are added and redrawn, so none is
        // added twice. For example, 2..4 with item 3 already selected adds items 2 and 4 and
        // notifies only those two.
        for (int i = startPosition; i <= endPosition; i++) {
            if (!MediaSelectionManager.getInstance().isSelected(getItem(i))) {
                MediaSelectionManager.getInstance().addMedia(getItem(i));
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 取消选择范围内的图片
     */
    private void deselectRange(int startPosition, int endPosition) {
        // Works like selectRange in reverse: both ends are inclusive, and only items that were
        // selected are removed and redrawn.
        for (int i = startPosition; i <= endPosition; i++) {
            if (MediaSelectionManager.getInstance().isSelected(getItem(i))) {
                MediaSelectionManager.getInstance().removeMedia(getItem(i));
                notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaFile item) {
        // Any item type other than media is bound with the document layout.
        if (helper.getItemViewType() == ItemType.ITEM_TYPE_MEDIA) {
            String path = item.getPath();
            helper.setVisible(2131296766, false);
            /*****************************image bg***********************************************************/
            int colorId = top.tordedor.foundation.R.color.green_wall_b6c49e;//green
            // Placeholder colour alternates by position: blue for even and red for odd. Green
            // stays only for NO_POSITION.
            switch (helper.getAdapterPosition() % 2) {
                case 0:
                    colorId = top.tordedor.foundation.R.color.blue_wall_a6cbd9;//blue
                    break;
                case 1:
                    colorId = top.tordedor.foundation.R.color.red_wall_e8b8a7;//red
                    break;
            }
            /*******************check***********************/
            helper.setVisible(R.id.tv_desc, true);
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
                // Stored width and height are shown as they are, with no header read, so an
                // unknown size shows as 0 x 0.
                int width = item.getWidth();
                int height = item.getHeight();
                helper.setText(R.id.tv_desc, FileUtil.formatFileSize(item.getSize()) + "\n" + width + " x " + height);
            }

            PressedImageView imageView = helper.getView(R.id.iv_photo);
            ImageUtil.loadImageForPhotoWall(imageView, path, thumbnailSize, thumbnailSize, colorId);

            ImageView checkView = helper.getView(R.id.iv_check);
            // The check icon is visible only in selection mode, but the selected look below is
            // applied in either mode.
            if (MediaSelectionManager.getInstance().isSelectionMode()) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
            if (MediaSelectionManager.getInstance().isSelected(item)) {
                // A semi-transparent black filter darkens a selected thumbnail. The else branch
                // clears it, because rows are recycled.
                imageView.setColorFilter(Color.parseColor("#77000000"));
                checkView.setImageDrawable(checkView.getResources().getDrawable(2131623966));
            } else {
                imageView.setColorFilter(null);
                checkView.setImageDrawable(checkView.getResources().getDrawable(2131623965));
            }
            // Tapping and long-pressing the photo both go to the host, which changes the selection
            // and then rebinds.
            helper.addOnClickListener(R.id.iv_photo);
            helper.addOnLongClickListener(R.id.iv_photo);
        } else {
            helper.setText(R.id.tv_title, item.getTitle());
            helper.setText(R.id.tv_desc, FileUtil.formatFileSize(item.getSize()));

            ImageView checkView = helper.getView(R.id.iv_check);
            if (MediaSelectionManager.getInstance().isSelectionMode()) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
            if (MediaSelectionManager.getInstance().isSelected(item)) {
                checkView.setImageDrawable(checkView.getResources().getDrawable(2131623966));
            } else {
                checkView.setImageDrawable(checkView.getResources().getDrawable(2131623965));
            }

            // Both the whole row and the check background report clicks, so the host can tell them
            // apart by view id.
            helper.addOnClickListener(R.id.cl_main, R.id.iv_check_bg);
            helper.addOnLongClickListener(R.id.cl_main);
        }
    }

    public void setRangeSelected(int startPosition, int endPosition, boolean isSelected) {
        // If either end is out of range, the whole call is dropped. A start greater than end
        // passes this check and then changes nothing, because the loops never run.
        if (startPosition < 0 || endPosition >= mediaFiles.size()) return;
        if (isSelected) {
            selectRange(startPosition, endPosition);
        } else {
            deselectRange(startPosition, endPosition);
        }
    }
}
