package com.alnedex.gzgw.domain;

/**
 * 待接单订单信息，与订单同样的字段
 */
public class OrderWC extends Order {
}
