/*
 * A menu item's title plus a flag saying whether it is shown.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 菜单实体类
 *
 */

public class MenuEntity {
    public String title;
    public boolean isShown;

    public MenuEntity(String title, boolean isShown) {
        this.title = title;
        this.isShown = isShown;
    }
}
