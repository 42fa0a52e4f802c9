/*
 * One search result: a title, the path of its picture and a page path.
 */
package com.lcw.daodaopic.entity;

public class SearchImageEntity {

    //标题
    public String title;
    public String picPath;
    public String pagePath;

    public SearchImageEntity(String title, String picPath, String pagePath) {
        this.title = title;
        this.picPath = picPath;
        this.pagePath = pagePath;
    }
}
