/*
 * Describes one split type by title, description and an int color resource id, all set by the
 * single constructor.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 图片分隔类型
 *
 */

public class ImageSplitTypeEntity {

    public String title;
    public String describe;
    public int colorRes;

    public ImageSplitTypeEntity(String title, String describe, int colorRes) {
        this.title = title;
        this.describe = describe;
        this.colorRes = colorRes;
    }
}
