package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * The avatar frame groups (the PARAMS_TX_DATA parameter): each group has a title and the
 * addresses of its images.
 */
public class TxEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One group of frames.
     */
    public static class DataBean {

        private String title;
        /**
         * These are image addresses, in display order.
         */
        private List<String> images;

        public String getTitle() {
            return title;
        }

        public List<String> getImages() {
            return images;
        }
    }
}
