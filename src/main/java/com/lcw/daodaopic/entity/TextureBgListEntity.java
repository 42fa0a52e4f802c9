/*
 * One texture background entry, identified by an int id, with a cover string.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 纹理背景列表参数
 *
 */
public class TextureBgListEntity {

    public int id;
    public String cover;

    public TextureBgListEntity(int id, String cover) {
        this.id = id;
        this.cover = cover;
    }
}
