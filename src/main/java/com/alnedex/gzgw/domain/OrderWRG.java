package com.alnedex.gzgw.domain;

/**
 * 待收货订单信息
 */
public class OrderWRG {
    public String order_id; // 订单id
    public String store_name; // 店铺名字
    public String goods_amount; // 订单金额

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(String goods_amount) {
        this.goods_amount = goods_amount;
    }
}
