package com.lcw.daodaopic.view.durview;

/**
 * What a DurView needs to know about a video: its path, length in milliseconds, bit rate, frame
 * size and rotation in degrees.
 */
public class MediaFileInfo {
    public String path;
    /**
     * In milliseconds. DurView reads only this and path.
     */
    public int duration;
    public int bitrate;
    public int width;
    public int height;
    public int rotation;
}
