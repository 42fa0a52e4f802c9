package com.lcw.daodaopic.entity;

/**
 * The wallpaper source's list of video wallpaper categories: res.category, read the same way as
 * the wallpaper categories.
 */
public class WallPaperVideoCategoryEntity extends WallPaperCategoryEntity {
}
