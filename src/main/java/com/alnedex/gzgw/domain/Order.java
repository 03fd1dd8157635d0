/*
 * Plain holder for one order. OrderCPO, OrderWC and OrderWRG extend it without adding fields, so
 * all four types share these four text fields and accessors.
 */
package com.alnedex.gzgw.domain;

/**
 * 未支付订单信息
 */
public class Order {
    public String order_id; // 订单id
    public String store_name; // 店铺名字
    public String goods_amount; // 订单金额
    /**
     * goods_pay_sn can be set but has no getter, so it is read through the public field.
     */
    public String goods_pay_sn; // 支付编号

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

    public void setGoods_pay_sn(String goods_pay_sn) {
        this.goods_pay_sn = goods_pay_sn;
    }
}
