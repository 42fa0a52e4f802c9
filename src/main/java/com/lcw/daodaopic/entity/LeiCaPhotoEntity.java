/*
 * Holds two strings, the photo and its bar, behind getters and setters. Both are set at
 * construction and may be replaced later.
 */
package com.lcw.daodaopic.entity;

public class LeiCaPhotoEntity {
    private String photo;
    private String photoBar;

    public LeiCaPhotoEntity(String photo, String photoBar) {
        this.photo = photo;
        this.photoBar = photoBar;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoBar() {
        return photoBar;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoBar(String photoBar) {
        this.photoBar = photoBar;
    }
}
