package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * Sogou's image search answer: data.items, each with up to three addresses of the picture
 * (thumbnail, picture, original).
 */
public class SearchImageSogouEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One found picture.
         */
        public static class ItemsBean {

            /**
             * The mixed camelCase and snake-case names follow the answer's keys. Any of the three
             * may be null when the answer leaves it out, so callers choose between them.
             */
            private String thumbUrl;
            private String pic_url;
            private String ori_pic_url;

            public String getThumbUrl() {
                return thumbUrl;
            }

            public String getPic_url() {
                return pic_url;
            }

            public String getOri_pic_url() {
                return ori_pic_url;
            }
        }
    }
}
