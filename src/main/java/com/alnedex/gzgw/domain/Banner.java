package com.alnedex.gzgw.domain;

/**
 * 首页轮播图广告
 */
public class Banner {
    public int id; // 序号，取自adv_url
    public String adv_titl; // 广告标题
    public String adv_img; // 广告图片url
    public String adv_url; // 广告跳转的商品id

    public void setId(int id) {
        this.id = id;
    }

    public void setAdv_titl(String adv_titl) {
        this.adv_titl = adv_titl;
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
