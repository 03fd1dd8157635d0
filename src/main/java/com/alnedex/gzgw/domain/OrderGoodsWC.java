/*
 * Maps one ordered item, with its payment number and recipient details, to its own OrderGoodsWC
 * table through xUtils @Table and @Column annotations. Its columns match OrderGoods one for one,
 * but the table name differs, so the two classes store and read separate rows. Every field is
 * public with a plain getter and setter.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 订单商品信息
 */
@Table(name = "OrderGoodsWC")
public class OrderGoodsWC {
    /**
     * Primary key column marked by isId; it is the only int field, and all the others are Strings.
     */
    @Column(name = "id",isId = true)
    public int id;  // 在数据库中的序列号
    /**
     * Nothing here marks this column unique, so one order id can repeat across rows, one per item.
     */
    @Column(name = "or_order_Id")
    public String or_order_Id;  // 商城订单编号
    @Column(name = "og_goods_name")
    public String og_goods_name; // 商品名称
    @Column(name = "og_goods_price")
    public String og_goods_price; // 商品价格
    /**
     * Quantity as text, such as "2". Callers must parse it before multiplying it by the price,
     * which is also text.
     */
    @Column(name = "og_goods_num")
    public String og_goods_num;    // 商品数量
    @Column(name = "og_goods_image_url")
    public String og_goods_image_url; // 商品图片url
		@Column(name = "goods_reName")
    public String goods_reName;//收货人
		/**
		 * Kept as a String, so leading zeros in the phone number survive.
		 */
		@Column(name = "goods_reMob")
		public String goods_reMob;//收货人电话
		@Column(name = "goods_reAddress")
    public String goods_reAddress;//地址
		@Column(name = "goods_addTime")
    public String goods_addTime;//下单时间
		/**
		 * Declared last, but columns are matched by name, so the order of the fields does not
		 * affect the table mapping.
		 */
		@Column(name = "pay_sn")
    public String pay_sn;//支付编号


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

	
}
