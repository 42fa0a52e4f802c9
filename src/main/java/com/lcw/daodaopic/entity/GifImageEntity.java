package com.lcw.daodaopic.entity;

/**
 * One animated image from the GIF search: its id and its path on the image host.
 */
public class GifImageEntity {

    private String id;
    /**
     * This is a path on the image host, not a full address.
     */
    private String path;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
