package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * The avatar source's list of avatar categories: res.category, each with a name and a cover
 * image.
 */
public class AvatarCategoryEntity {

    /**
     * The field names must match the source's keys, which are read by name. A missing key leaves
     * the field null.
     */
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
         * One avatar category.
         */
        public static class CategoryBean {

            /**
             * The id is text, not a number.
             */
            private String id;
            private String name;
            /**
             * This is the address of the category's cover image.
             */
            private String img;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
