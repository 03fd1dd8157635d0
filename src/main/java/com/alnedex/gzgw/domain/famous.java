package com.alnedex.gzgw.domain;

/**
 * 首页品牌广告
 */
public class famous {
    public String adv_title; // 广告标题
    public String adv_img; // 广告图片url
    public String adv_url; // 广告跳转的商品id

    public void setAdv_title(String adv_title) {
        this.adv_title = adv_title;
    }

    public String getAdv_img() {
        return adv_img;
    }

    public void setAdv_img(String adv_img) {
        this.adv_img = adv_img;
    }

    public String getAdv_url() {
        return adv_url;
    }

    public void setAdv_url(String adv_url) {
        this.adv_url = adv_url;
    }
}
