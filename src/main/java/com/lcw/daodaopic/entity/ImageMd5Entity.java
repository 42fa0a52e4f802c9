/*
 * Pairs an image file path with its MD5 value before and after a change. The constructor takes
 * old, new, then path.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * MD5加密实体类
 *
 */

public class ImageMd5Entity {
    public String oldMd5;
    public String newMd5;
    public String filePath;

    public ImageMd5Entity(String oldMd5, String newMd5, String filePath) {
        this.oldMd5 = oldMd5;
        this.newMd5 = newMd5;
        this.filePath = filePath;
    }
}
