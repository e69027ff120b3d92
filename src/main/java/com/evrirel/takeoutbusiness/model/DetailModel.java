package com.evrirel.takeoutbusiness.model;

/**
 * monad, pay and status hold numeric codes as strings; compare as text.
 */
public class DetailModel {
    public String orderId;
    public String id;
    public String money;
    public String monad;//'1 押金，2 租金',
    public String pay;//'支付状态 1 支付宝，2 微信，3 余额',
    public String createTime;
    public String status;//'提现状态 1 审核中，2 提现成功，3审核失败，5 平台退款',
    public String orderStatus;
}
