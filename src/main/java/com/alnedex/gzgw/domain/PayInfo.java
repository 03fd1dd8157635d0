/*
 * Plain holder for one payment method and its account settings, with no table mapping. Only
 * payment_code and payment_name have getters, so the other fields are read directly as public
 * fields.
 */
package com.alnedex.gzgw.domain;

/**
 * 支付方式信息
 */
public class PayInfo {
    public String payment_id; // 支付方式id
    /**
     * Matching on payment_code compares text, so case and spelling must agree exactly with the
     * value that was set.
     */
    public String payment_code; // 支付方式代码，如alipay、wxpay
    public String payment_name; // 支付方式名称
    /**
     * payment_state and payment_state_text are separate fields and are not kept in step here.
     */
    public String payment_state; // 支付方式状态
    public String payment_state_text; // 支付方式状态文字
    /**
     * The alipay_ and wxpay_ fields sit side by side; one object can carry both sets, and nothing
     * here checks which are filled.
     */
    public String alipay_account; // 支付宝账号
    public String alipay_key; // 支付宝key
    public String alipay_partner; // 支付宝合作者id
    public String wxpay_appid; // 微信支付appid
    public String wxpay_appsecret; // 微信支付appsecret
    public String wxpay_mch_id; // 微信支付商户号

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_code() {
        return payment_code;
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    public String getPayment_name() {
        return payment_name;
    }

    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }

    public void setPayment_state(String payment_state) {
        this.payment_state = payment_state;
    }

    public void setPayment_state_text(String payment_state_text) {
        this.payment_state_text = payment_state_text;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public void setAlipay_key(String alipay_key) {
        this.alipay_key = alipay_key;
    }

    public void setAlipay_partner(String alipay_partner) {
        this.alipay_partner = alipay_partner;
    }

    public void setWxpay_appid(String wxpay_appid) {
        this.wxpay_appid = wxpay_appid;
    }

    public void setWxpay_appsecret(String wxpay_appsecret) {
        this.wxpay_appsecret = wxpay_appsecret;
    }

    public void setWxpay_mch_id(String wxpay_mch_id) {
        this.wxpay_mch_id = wxpay_mch_id;
    }
}
