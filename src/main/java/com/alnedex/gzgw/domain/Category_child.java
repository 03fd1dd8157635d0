/*
 * Holds one child category for the category page as a plain bean with public fields and accessors.
 * Two pairs of accessors share fields: child id and category id are one value, and child name and
 * category name are one value.
 */
package com.alnedex.gzgw.domain;

/**
 * 类别页面返回子类别信息
 *
 */
public class Category_child {

    public int id; // 在数据库中的序列号
    public String cdCategoryId; // 类别id
    public String cdCategoryName; // 类别名字
    public String fatherCatrgoryName; // 该子类别的父类别名
    public String parent_id; // 该子类别的父类别id

    public String getCdCategoryName() {
        return cdCategoryName;
    }

    public void setCdCategoryName(String cdCategoryName) {
        this.cdCategoryName = cdCategoryName;
    }

    public String getCdCategoryId() {
        return cdCategoryId;
    }

    public void setCdCategoryId(String cdCategoryId) {
        this.cdCategoryId = cdCategoryId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFatherCatrgoryName() {
        return fatherCatrgoryName;
    }

    public void setFatherCatrgoryName(String fatherCatrgoryName) {
        this.fatherCatrgoryName = fatherCatrgoryName;
    }

    /**
     * Alias of getCdCategoryId that reads the same field, so both names always return the same
     * value.
     */
    public String getChild_id() {
        return cdCategoryId;
    }

    /**
     * Writes cdCategoryId, replacing any value set through setCdCategoryId, and the reverse also
     * holds.
     */
    public void setChild_id(String child_id) {
        this.cdCategoryId = child_id;
    }

    public String getChild_name() {
        return cdCategoryName;
    }

    public void setChild_name(String child_name) {
        this.cdCategoryName = child_name;
    }

    /**
     * parent_id has a setter but no getter here; the field is public and can be read directly.
     */
    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }
}
