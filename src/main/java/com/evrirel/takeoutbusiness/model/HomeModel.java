/*
 * Home screen data that combines shop info, order statistics, an activate count, the device list
 * and a balance string.
 */
package com.evrirel.takeoutbusiness.model;

import java.util.List;

/**
 * 首页数据
 */
public class HomeModel {
    public ShopInfoModel merchants;
    public HomeStatisticalModel statistical;
    public int activate;

    public List<DeviceModel> facility;
    public String balance;//商户余额
}
