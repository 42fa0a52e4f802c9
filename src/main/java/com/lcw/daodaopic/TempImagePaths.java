package com.lcw.daodaopic;

/**
 * Paths handed between a screen and the camera while a photo is taken: the screen notes what the
 * photo is for before the camera opens, and the camera step notes where the photo was written.
 */
public class TempImagePaths {

    /** What the photo being taken is for (the requesting screen's type tag). */
    public static String sourceImagePath;
    /** Where the last photo taken was written. */
    public static String resultImagePath;

    /**
     * Never instantiated. Both paths live only in static fields, so they are null again if the
     * process is killed while the camera is open.
     */
    private TempImagePaths() {
    }
}
