/*
 * Order counts for today and in total, plus the sealed device count.
 */
package com.evrirel.takeoutbusiness.model;

public class HomeStatisticalModel {
    public int orderToday;//今日订单数'
    public int ordersTotal;//总订单数
    public int sealNumber;//设备封箱数
}
