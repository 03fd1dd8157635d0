/*
 * Holds the signed-in member for the xUtils User table. Each annotated public field is a column of
 * the same name, and the accessors only copy values. Only token, member_id and member_qq have
 * getters; the other columns are read through the public fields.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户信息，登录成功后存入数据库，各页面取第一条记录的token请求服务器
 */
@Table(name = "User")
public class User {
    /**
     * The primary key numbers local rows; it is separate from member_id, the server's id kept as
     * text.
     */
    @Column(name = "id",isId = true)
    public int id; // 在数据库中的序列号
    /**
     * Stored as plain text in the table, like every other column.
     */
    @Column(name = "token")
    public String token; // 登录令牌
    @Column(name = "member_id")
    public String member_id; // 会员id
    @Column(name = "member_name")
    public String member_name; // 会员名
    @Column(name = "member_avatar")
    public String member_avatar; // 会员头像
    @Column(name = "member_mobile")
    public String member_mobile; // 手机号
    @Column(name = "member_qq")
    public String member_qq; // QQ号
    @Column(name = "member_ww")
    public String member_ww; // 旺旺号

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public void setMember_mobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public String getMember_qq() {
        return member_qq;
    }

    public void setMember_qq(String member_qq) {
        this.member_qq = member_qq;
    }

    public void setMember_ww(String member_ww) {
        this.member_ww = member_ww;
    }
}
