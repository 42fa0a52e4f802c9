/*
 * Holds five string values passed together as one parameter set. The constructor order is phone,
 * sign, params, time, logo.
 */
package com.lcw.daodaopic.entity;

public class LeiCaParamsEntity {
    public String phone;  // 手机号
    public String sign; // 签名
    public String params; // 自定义内容
    /**
     * Kept as a string exactly as given; no format or unit is imposed.
     */
    public String time;
    public String logo; // logo生成内容

    public LeiCaParamsEntity(String phone, String sign, String params,String time,String logo) {
        this.phone = phone;
        this.sign = sign;
        this.params = params;
        this.time = time;
        this.logo = logo;
    }
}
