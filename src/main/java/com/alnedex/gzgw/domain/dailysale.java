package com.alnedex.gzgw.domain;

/**
 * 首页天天特卖广告，与主题广告同样的字段
 */
public class dailysale extends theme {
}
