/*
 * Carries a notice's text plus four flags: VIP switch, show, force and finish. All flags default
 * to false and the text to null until set.
 */
package com.lcw.daodaopic.entity;

public class WarnNoteEntity {

    private boolean isVipOpen; // vip是否开启
    private boolean isShow;
    private boolean isForce;
    private boolean isFinish;
    private String text;

    public String getText() {
        return text;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isShow() {
        return isShow;
    }

    public boolean isVipOpen() {
        return isVipOpen;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    /**
     * Writes the same field as setShow; either setter may be used and the last call wins.
     */
    public void setIsShow(boolean show) {
        isShow = show;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVipOpen(boolean vipOpen) {
        isVipOpen = vipOpen;
    }
}
