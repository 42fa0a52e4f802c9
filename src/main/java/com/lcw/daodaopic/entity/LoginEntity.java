package com.lcw.daodaopic.entity;

import top.tordedor.foundation.base.BaseEntity;

/**
 * The server's answer to a sign-in (by e-mail, by WeChat, or after binding): the code and
 * message of {@link BaseEntity}, and the signed-in account in data.
 */
public class LoginEntity extends BaseEntity {

    /**
     * This is left null when the answer has no data key.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The signed-in account.
     */
    public static class DataBean {

        /** The account's id on the server, sent back as "loginId". */
        private long loginId;
        private String username;
        private String nickname;
        /** The avatar's address or its key in the file store. */
        private String userHeader;
        /**
         * This is the server's view of the account at sign-in.
         */
        private boolean vip;
        /** How many devices the account may use. */
        private int deviceCount;
        /** The WeChat account bound to this one, or null. */
        private String wechatOpenId;

        public long getLoginId() {
            return loginId;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserHeader() {
            return userHeader;
        }

        public boolean isVip() {
            return vip;
        }

        public int getDeviceCount() {
            return deviceCount;
        }

        public String getWechatOpenId() {
            return wechatOpenId;
        }
    }
}
