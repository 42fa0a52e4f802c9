package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * The wallpaper source's list of wallpaper categories: res.category.
 */
public class WallPaperCategoryEntity {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        /**
         * One wallpaper category.
         */
        public static class CategoryBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
