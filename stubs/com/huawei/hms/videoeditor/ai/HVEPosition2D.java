// Stand-in for Huawei HMS Video Editor AI (com.huawei.hms:video-editor-ai): a plain stand-in written from this app's calls, not the maker's code.
package com.huawei.hms.videoeditor.ai;

/**
 * A point in two dimensions.
 */
public class HVEPosition2D {

    public float xPos;
    public float yPos;

    public HVEPosition2D(float xPos, float yPos) {
        this.xPos = xPos;
        this.yPos = yPos;
    }
}
