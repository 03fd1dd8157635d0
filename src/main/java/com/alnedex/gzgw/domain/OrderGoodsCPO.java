/*
 * Maps one ordered item to its own OrderGoodsCPO table through xUtils annotations. It carries the
 * same item, payment and recipient columns as the other order-goods tables, plus a per-item list
 * number, a review flag and an order status. Because the table is separate, rows saved through
 * this class are not read through OrderGoods, OrderGoodsWC or OrderGoodsWRG. Every field is public
 * with a plain getter and setter, and every value except the key is a String.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 订单商品信息
 */
@Table(name = "OrderGoodsCPO")
public class OrderGoodsCPO {
    /**
     * Primary key column, marked by isId. Nothing here marks or_order_Id as unique, so one order
     * id can appear on many rows, one per item.
     */
    @Column(name = "id",isId = true)
    public int id;  // 在数据库中的序列号
    @Column(name = "or_order_Id")
    public String or_order_Id;  // 商城订单编号
    /**
     * Identifies an item within its order, so together with or_order_Id it tells apart the items
     * of the same order.
     */
    @Column(name = "or_order_goodsId")
    public String or_order_goodsId;  // 商城订单内商品列表号
    @Column(name = "og_goods_name")
    public String og_goods_name; // 商品名称
    @Column(name = "og_goods_price")
    public String og_goods_price; // 商品价格
    @Column(name = "og_goods_num")
    public String og_goods_num;    // 商品数量
    @Column(name = "og_goods_image_url")
    public String og_goods_image_url; // 商品图片url
		@Column(name = "goods_reName")
    public String goods_reName;//收货人
		/**
		 * The phone number is kept as a String, so leading zeros and symbols survive that a
		 * numeric type would drop.
		 */
		@Column(name = "goods_reMob")
		public String goods_reMob;//收货人电话
		@Column(name = "goods_reAddress")
    public String goods_reAddress;//地址
		@Column(name = "goods_addTime")
    public String goods_addTime;//下单时间
		@Column(name = "pay_sn")
    public String pay_sn; //支付编号 
		/**
		 * Free text; this class defines and checks no set of allowed values.
		 */
		@Column(name = "evaluation_state")
    public String evaluation_state; //订单是否已有评价
		/**
		 * Also free text, held separately from evaluation_state; nothing here keeps the two
		 * consistent.
		 */
		@Column(name = "order_state")
    public String order_state; //订单状态


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOr_order_Id() {
        return or_order_Id;
    }

    public void setOr_order_Id(String or_order_Id) {
        this.or_order_Id = or_order_Id;
    }

    public String getOr_order_goodsId() {
        return or_order_goodsId;
    }

    public void setOr_order_goodsId(String or_order_goodsId) {
        this.or_order_goodsId = or_order_goodsId;
    }

    public String getOg_goods_name() {
        return og_goods_name;
    }

    public void setOg_goods_name(String og_goods_name) {
        this.og_goods_name = og_goods_name;
    }

    public String getOg_goods_price() {
        return og_goods_price;
    }

    public void setOg_goods_price(String og_goods_price) {
        this.og_goods_price = og_goods_price;
    }

    public String getOg_goods_num() {
        return og_goods_num;
    }

    public void setOg_goods_num(String og_goods_num) {
        this.og_goods_num = og_goods_num;
    }

    public String getOg_goods_image_url() {
        return og_goods_image_url;
    }

    public void setOg_goods_image_url(String og_goods_image_url) {
        this.og_goods_image_url = og_goods_image_url;
    }
		
		public String getGoods_reName() {
				return goods_reName;
		}
		
		public void setGoods_reName(String goods_reName) {
				this.goods_reName = goods_reName;
		}
		
		public String getGoods_reMob() {
        return goods_reMob;
    }

    public void setGoods_reMob(String goods_reMob) {
        this.goods_reMob = goods_reMob;
    }
		
		public String getGoods_reAddress() {
				return goods_reAddress;
		}
		
		public void setGoods_reAddress(String goods_reAddress) {
				this.goods_reAddress = goods_reAddress;
		}
		
		public String getGoods_addTime() {
				return goods_addTime;
		}
		
		public void setGoods_addTime(String goods_addTime) {
				this.goods_addTime = goods_addTime;
		}
		
		public String getPay_sn() {
        return pay_sn;
    }

    public void setPay_sn(String pay_sn) {
        this.pay_sn = pay_sn;
    }
		
		public String getEvaluation_state() {
        return evaluation_state;
    }

    public void setEvaluation_state(String evaluation_state) {
        this.evaluation_state = evaluation_state;
    }
		
		public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }
	
}
