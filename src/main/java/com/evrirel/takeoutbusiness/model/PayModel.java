/*
 * Payment data: an id, the order info and the payment amount, with the amount kept as a string.
 */
package com.evrirel.takeoutbusiness.model;

/**
 * 支付数据
 */
public class PayModel {
    public String id;
    public String orderInfo; //'订单信息',
    public String money; //'支付金额'
}
