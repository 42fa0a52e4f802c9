package com.lcw.daodaopic.entity;

/**
 * Another app of the developer's, shown on the "other apps" screen: its download page (url) and
 * its page in an app market (markerUrl).
 */
public class OtherAppEntity {

    private String name;
    private String describe;
    private String icon;
    private String url;
    /**
     * This keeps the answer's spelling. Renaming the field stops it being read.
     */
    private String markerUrl;

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getMarkerUrl() {
        return markerUrl;
    }
}
