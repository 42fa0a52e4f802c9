/*
 * Stores one key-value record with a flag marking it locked.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 记录雷擦水印Value值
 *
 */

public class LeiCaParamsRecordEntity {
    public String key;
    public String value;
    public boolean isLock;

    public LeiCaParamsRecordEntity(String key, String value, boolean isLock) {
        this.key = key;
        this.value = value;
        this.isLock = isLock;
    }

    @Override
    public String toString() {
        // Renders as LeiCaParamsRecordEntity{key='k', value='v', isLock=true}; a null key or value
        // prints as null inside the quotes.
        return "LeiCaParamsRecordEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", isLock=" + isLock +
                '}';
    }
}
