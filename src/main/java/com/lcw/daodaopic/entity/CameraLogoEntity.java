package com.lcw.daodaopic.entity;

/**
 * A camera maker's logo offered for download: its name and the address of its image. The list
 * screen adds one more entry named "+" for the user's own logo.
 */
public class CameraLogoEntity {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    /**
     * The setters let the list screen build the "+" entry itself.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
