/*
 * Plain holder for one store, with no table mapping. The accessors only copy values in and out of
 * the public fields, and store_collect is the only set-only field.
 */
package com.alnedex.gzgw.domain;

/**
 * 店铺信息
 */
public class Store {
    public String store_id; // 店铺id
    public String store_name; // 店铺名字
    public String store_description; // 店铺描述
    public String store_collect; // 店铺收藏数
    public String store_banner; // 店铺图片url
    /**
     * The distance is text, so sorting stores by it needs it parsed: "10.2" sorts before "9.5" as
     * text but after it as a number.
     */
    public String store_distance; // 与当前位置的距离（km）

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_description() {
        return store_description;
    }

    public void setStore_description(String store_description) {
        this.store_description = store_description;
    }

    public void setStore_collect(String store_collect) {
        this.store_collect = store_collect;
    }

    public String getStore_banner() {
        return store_banner;
    }

    public void setStore_banner(String store_banner) {
        this.store_banner = store_banner;
    }

    public String getStore_distance() {
        return store_distance;
    }

    public void setStore_distance(String store_distance) {
        this.store_distance = store_distance;
    }
}
