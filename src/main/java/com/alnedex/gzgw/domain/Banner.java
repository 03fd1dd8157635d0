/*
 * Theme ad fields plus an int id and adv_titl, a field separate from the inherited adv_title.
 */
package com.alnedex.gzgw.domain;

/**
 * 首页轮播图广告，图片和跳转字段与主题广告相同
 */
public class Banner extends theme {
    public int id; // 序号，取自adv_url
    public String adv_titl; // 广告标题

    public void setId(int id) {
        this.id = id;
    }

    public void setAdv_titl(String adv_titl) {
        this.adv_titl = adv_titl;
    }
}
