/*
 * Describes one home-screen entry by title, description and icon resource id, plus a flag for a
 * bottom tip.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 首页项目
 *
 */

public class HomeProDetailEntity {

    public String title;
    public String describe;
    public boolean isShowTip; //底部显示提示
    public int iconRes;

    /**
     * Leaves isShowTip at its default false, so only the four-argument constructor can turn the
     * tip on.
     */
    public HomeProDetailEntity(String title, String describe, int iconRes) {
        this.title = title;
        this.describe = describe;
        this.iconRes = iconRes;
    }

    public HomeProDetailEntity(String title, String describe, int iconRes, boolean isShowTip) {
        this.title = title;
        this.describe = describe;
        this.iconRes = iconRes;
        this.isShowTip = isShowTip;
    }
}
