/*
 * Plain holder for one goods line of the shopping cart, with no table mapping; the accessors only
 * copy values to and from the public fields. Amounts are text. goods_sum is its own field, and
 * nothing here derives it from price and quantity, so it stays whatever was set.
 */
package com.alnedex.gzgw.domain;

/**
 * 购物车中的商品信息
 */
public class GoodsInShopCar {
    public String cart_id; // 购物车id
    public String goods_id; // 商品id
    public String goods_name; // 商品名称
    public String goods_image_url; // 商品图片url
    public String goods_price; // 商品价格
    public String goods_num; // 商品数量
    /**
     * A subtotal worked out from the other fields is price times quantity, each parsed from text
     * first; for example, "5.50" and "2" give 11.00.
     */
    public String goods_sum; // 商品小计
    public String store_name; // 店铺名字
    public String store_id; // 店铺id
    /**
     * buyer_id and bl_id are set-only; reading them goes through the public fields.
     */
    public String buyer_id; // 买家id
    public String bl_id; // 优惠套装id

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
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

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_sum() {
        return goods_sum;
    }

    public void setGoods_sum(String goods_sum) {
        this.goods_sum = goods_sum;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setBuyer_id(String buyer_id) {
        this.buyer_id = buyer_id;
    }

    public void setBl_id(String bl_id) {
        this.bl_id = bl_id;
    }
}
