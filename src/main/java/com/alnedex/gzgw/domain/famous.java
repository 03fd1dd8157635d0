package com.alnedex.gzgw.domain;

/**
 * 首页品牌广告，与主题广告同样的字段
 */
public class famous extends theme {
}
