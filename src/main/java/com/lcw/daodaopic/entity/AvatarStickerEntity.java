package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * A list of avatar stickers: data.content, each with the address of its image.
 */
public class AvatarStickerEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * A missing content key leaves this null, not an empty list.
         */
        private List<Content> content;

        public List<Content> getContent() {
            return content;
        }

        /**
         * One sticker.
         */
        public static class Content {

            /**
             * This is the sticker image's address.
             */
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
