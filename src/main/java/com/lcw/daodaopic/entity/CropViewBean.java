package com.lcw.daodaopic.entity;

/**
 * An area of an image in the image's own pixels: its top-left corner and its size, as handed
 * to FFmpeg's crop and delogo filters.
 */
public class CropViewBean {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Values are image pixels, not view pixels, so they go into the filters unchanged. The fields
     * stay public and mutable.
     */
    public CropViewBean(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
