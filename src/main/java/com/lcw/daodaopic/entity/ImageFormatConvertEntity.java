/*
 * Records one image conversion: the name before and after it, plus the file path, set by the
 * constructor in that order.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 图片转换实体类
 *
 */

public class ImageFormatConvertEntity {
    public String oldName;
    public String newName;
    public String filePath;

    public ImageFormatConvertEntity(String oldName, String newName, String filePath) {
        this.oldName = oldName;
        this.newName = newName;
        this.filePath = filePath;
    }
}
