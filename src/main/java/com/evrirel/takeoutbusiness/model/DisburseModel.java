package com.evrirel.takeoutbusiness.model;

import java.util.List;

/**
 * 提现记录
 */
public class DisburseModel {
    public String id;
    public String createTime;//创建时间',
    public double money;//金额,
    public int monad; //1 押金，2 租金',
    public int orderStatus; //'借出订单状态 1 正在使用，2 归还成功，3归还超时,4待处理',
    public int status;

    /**
     * Nested records of the same type, filled in when grouping entries.
     */
    public List<DisburseModel> list;//用于数据归类
}
