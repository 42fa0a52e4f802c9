/*
 * Mutable pair of a date string and an int count, with public fields and no methods.
 */
package com.lcw.daodaopic.entity;

/**
 * <p>
 * 用于统计频率限制
 *
 */
public class CountLimit {
    public String date;
    public int count;
}
