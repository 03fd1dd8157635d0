/*
 * Holds one cart line for the xUtils GSI table. Each annotated field is a column of the same name,
 * and the accessors only copy values. Price and quantity are both text, so a line total needs both
 * parsed before multiplying; for example, "12.50" and "3" give 37.5.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 购物车结算（buyStep1）返回的商品信息，供确认订单页面使用
 */
@Table(name = "GSI")
public class GSI {
    /**
     * The primary key numbers local rows only; cart_id carries the server's id and has no getter
     * here.
     */
    @Column(name = "id",isId = true)
    public int id; // 在数据库中的序列号
    @Column(name = "cart_id")
    public String cart_id; // 购物车id
    @Column(name = "goods_name")
    public String goods_name; // 商品名称
    @Column(name = "goods_image_url")
    public String goods_image_url; // 商品图片url
    @Column(name = "goods_price")
    public String goods_price; // 商品价格
    @Column(name = "goods_num")
    public String goods_num; // 商品数量

    public void setId(int id) {
        this.id = id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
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
}
