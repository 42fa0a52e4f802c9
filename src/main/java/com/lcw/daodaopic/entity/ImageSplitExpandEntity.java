/*
 * Bundles a ratio type code with the list of file paths it applies to.
 */
package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * <p>
 * 图片分隔信息
 *
 */

public class ImageSplitExpandEntity {

    public int ratioType;
    public List<String> filePathList;
}
