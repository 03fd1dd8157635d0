/*
 * Plain holder for one favorited goods entry, with no table mapping. The public fields can be set
 * directly or through the setters, which only copy values. Every value is kept as text, the price
 * included, so arithmetic needs parsing first.
 */
package com.alnedex.gzgw.domain;

/**
 * 收藏的商品信息
 */
public class FavoriteGoods {
    public String fav_id; // 收藏id
    public String goods_id; // 商品id
    public String goods_name; // 商品名称
    /**
     * goods_image holds only the image name and has no getter; goods_image_url is the field with a
     * getter for loading the picture.
     */
    public String goods_image; // 商品图片名
    public String goods_image_url; // 商品图片url
    public String goods_price; // 商品价格
    public String store_id; // 店铺id

    public String getFav_id() {
        return fav_id;
    }

    public void setFav_id(String fav_id) {
        this.fav_id = fav_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_image_url() {
        return goods_image_url;
    }

    public void setGoods_image_url(String goods_image_url) {
        this.goods_image_url = goods_image_url;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }
}
