/*
 * Holds one delivery address as xUtils maps it to the AddressInfo table. Each annotated public
 * field is a column of the same name, and the setters and getters only copy values in and out of
 * those fields. Every field except the row id is kept as text, so ids and the default flag are
 * compared as strings.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收货地址信息
 */
@Table(name = "AddressInfo")
public class AddressInfo {
    /**
     * isId marks this as the table's primary key; it numbers local rows and is independent of the
     * server's address_id.
     */
    @Column(name = "id",isId = true)
    public int id; // 在数据库中的序列号
    @Column(name = "address_id")
    public String address_id; // 地址id
    @Column(name = "member_id")
    public String member_id; // 会员id
    @Column(name = "true_name")
    public String true_name; // 收货人
    @Column(name = "mob_phone")
    public String mob_phone; // 收货人电话
    @Column(name = "area_id")
    public String area_id; // 地区id
    @Column(name = "city_id")
    public String city_id; // 城市id
    @Column(name = "area_info")
    public String area_info; // 地区信息
    @Column(name = "address")
    public String address; // 详细地址
    @Column(name = "is_default")
    public String is_default; // 是否默认地址，"1"为默认

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getMob_phone() {
        return mob_phone;
    }

    public void setMob_phone(String mob_phone) {
        this.mob_phone = mob_phone;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setArea_info(String area_info) {
        this.area_info = area_info;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_default() {
        return is_default;
    }

    /**
     * Stores the flag as given; nothing here keeps only one address marked as default.
     */
    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
