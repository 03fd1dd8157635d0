/*
 * Holds one category row for the xUtils Category table. Each annotated field is a column of the
 * same name, and the accessors only copy values. The local id is the primary key, separate from
 * categoryId, which stays text.
 */
package com.alnedex.gzgw.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一级类别信息
 */
@Table(name = "Category")
public class Category {
    @Column(name = "id",isId = true)
    public int id; // 在数据库中的序列号
    @Column(name = "categoryId")
    public String categoryId; // 类别id
    @Column(name = "categoryName")
    public String categoryName; // 类别名字

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
