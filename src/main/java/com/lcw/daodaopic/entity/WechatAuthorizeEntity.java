package com.lcw.daodaopic.entity;

/**
 * WeChat's answer to exchanging a sign-in code, passed on by the app's server; only the user's
 * openid is used.
 */
public class WechatAuthorizeEntity {

    private String openid;

    public String getOpenid() {
        return openid;
    }
}
