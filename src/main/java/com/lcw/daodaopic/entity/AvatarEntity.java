package com.lcw.daodaopic.entity;

import java.util.List;

/**
 * One page of avatars from the avatar source: res.avatar, each with the address of its
 * thumbnail.
 */
public class AvatarEntity {

    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {

        /**
         * A missing avatar key leaves this null, not an empty list.
         */
        private List<AvatarBean> avatar;

        public List<AvatarBean> getAvatar() {
            return avatar;
        }

        /**
         * One avatar.
         */
        public static class AvatarBean {

            private String id;
            /**
             * This is the thumbnail's address, not the full avatar.
             */
            private String thumb;

            public String getId() {
                return id;
            }

            public String getThumb() {
                return thumb;
            }
        }
    }
}
