package com.alnedex.gzgw.domain;

/**
 * 待收货订单信息，与订单同样的字段
 */
public class OrderWRG extends Order {
}
