/*
 * Holds two distinct int constants naming item kinds: media as 1 and PDF as 2.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * item类型
 *
 */

public class ItemType {

    public static final int ITEM_TYPE_PDF = 2;
    public static final int ITEM_TYPE_MEDIA = 1;
}
