package com.alnedex.gzgw.domain;

/**
 * 已完成订单信息，与订单同样的字段
 */
public class OrderCPO extends Order {
}
