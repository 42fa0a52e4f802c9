/*
 * Holds a video frame's image file path and a time value.
 */
package com.lcw.daodaopic.entity;

public class VideoCoverBean {
    public String filePath;
    public long time;
}
