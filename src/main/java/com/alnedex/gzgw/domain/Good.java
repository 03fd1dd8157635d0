/*
 * Holds one goods record for the xUtils Good table. Each annotated public field is a column of the
 * same name, and the setters and getters only copy values in and out. Every field except the local
 * id is text, prices included. Comparing goods_price with goods_marketprice therefore needs both
 * parsed as numbers first: "8.00" sorts after "10.00" as text but is smaller as a number.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品信息
 */
@Table(name = "Good")
public class Good {
    /**
     * Primary key of the local table, independent of goods_id and goods_commonid, which are the
     * server's ids kept as text.
     */
    @Column(name = "id",isId = true)
    public int id; // 在数据库中的序列号
    @Column(name = "goods_id")
    public String goods_id; // 商品id
    @Column(name = "gc_id")
    public String gc_id; // 商品分类id
    @Column(name = "goods_commonid")
    public String goods_commonid; // 商品公共id
    @Column(name = "goods_name")
    public String goods_name; // 商品名称
    @Column(name = "goods_price")
    public String goods_price; // 商品价格
    @Column(name = "goods_image_url")
    public String goods_image_url; // 商品图片url
    /**
     * goods_atr, goods_unit and evaluation_good_star have setters but no getters, so they are read
     * through the public fields.
     */
    @Column(name = "goods_atr")
    public String goods_atr; // 商品属性
    @Column(name = "goods_unit")
    public String goods_unit; // 商品单位
    /**
     * The star rating is text; any use of it as a number needs parsing.
     */
    @Column(name = "evaluation_good_star")
    public String evaluation_good_star; // 好评星级
    @Column(name = "store_id")
    public String store_id; // 店铺id
    @Column(name = "goods_marketprice")
    public String goods_marketprice; // 市场价
    @Column(name = "goods_jingle")
    public String goods_jingle; // 商品广告词

    /**
     * Setting id picks the row number directly; if it is never set, it stays 0, the int default.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGc_id(String gc_id) {
        this.gc_id = gc_id;
    }

    public void setGoods_commonid(String goods_commonid) {
        this.goods_commonid = goods_commonid;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_image_url() {
        return goods_image_url;
    }

    public void setGoods_image_url(String goods_image_url) {
        this.goods_image_url = goods_image_url;
    }

    public void setGoods_atr(String goods_atr) {
        this.goods_atr = goods_atr;
    }

    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }

    public void setEvaluation_good_star(String evaluation_good_star) {
        this.evaluation_good_star = evaluation_good_star;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getGoods_marketprice() {
        return goods_marketprice;
    }

    public void setGoods_marketprice(String goods_marketprice) {
        this.goods_marketprice = goods_marketprice;
    }

    public String getGoods_jingle() {
        return goods_jingle;
    }

    public void setGoods_jingle(String goods_jingle) {
        this.goods_jingle = goods_jingle;
    }
}
