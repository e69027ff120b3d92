package com.evrirel.takeoutbusiness.model;

public class LeaseModel {
    public String id;
    public int deviceNmuber;//数量，已足容量为准',
    public String createTime;
    /**
     * pay and orderStatus hold numeric codes as strings, per their comments.
     */
    public String pay;////支付状态 1 支付宝，2 微信，3 余额',
    public String orderStatus;////借出订单状态 1 正在使用，2 归还成功，3归还超时',
    public double cashPledge;
}
