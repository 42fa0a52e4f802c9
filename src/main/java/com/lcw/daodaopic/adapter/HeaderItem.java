package com.lcw.daodaopic.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * One entry of the avatar-frame grid: a group title row, or one frame image given by its path.
 */
public class HeaderItem extends SectionEntity {

    /** Image path of a frame row; null for a title row. */
    public String path;

    /** A title row when isHeader is true, showing header. */
    public HeaderItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /** A frame row showing the image at path. */
    public HeaderItem(String path) {
        // Frame rows are never headers and carry no title.
        super(false, null);
        this.path = path;
    }
}
