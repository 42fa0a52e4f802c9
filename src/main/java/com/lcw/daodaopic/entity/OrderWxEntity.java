package com.lcw.daodaopic.entity;

import com.google.gson.annotations.SerializedName;

import top.tordedor.foundation.base.BaseEntity;

/**
 * The server's answer to a WeChat Pay order: the code and message of {@link BaseEntity}, and in
 * data the fields of the pay request the app hands to the WeChat SDK.
 */
public class OrderWxEntity extends BaseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The prepaid order, as WeChat's unified order names its fields.
     */
    public static class DataBean {

        private String appid;
        /**
         * The snake-case names match WeChat's keys, which are read by field name.
         */
        private String mch_id;
        private String prepay_id;
        /**
         * "package" is a Java keyword and cannot be a field name. This reads it under that key,
         * also accepts "packageValue", and writes it out as "package".
         */
        @SerializedName(value = "package", alternate = {"packageValue"})
        private String packageValue;
        private String nonce_str;
        private String timestamp;
        /**
         * The signature is made over the other fields, so none of them may be altered before they
         * reach the SDK.
         */
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
