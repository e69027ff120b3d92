package com.evrirel.takeoutbusiness.model;

/**
 * All fields are strings, including times, coordinates and status codes, so parse them before
 * comparing or computing.
 */
public class OrderModel {
    public String id;
    public String sealTime;//封箱时间',
    public String sealLatitude;//封箱 纬度',
    public String sealLongitude;//封箱 经度',
    public String unlockTime;//开箱时间',
    public String unlockPeople;//开箱人电 话',
    public String unlockLatitude;//开箱 纬度',
    public String unlockLongitude;//开箱 经度',
    public String takeMealTime;//取餐时间',
    public String status;////1 封箱, 2, 开箱3, 取餐',
    public String shopAddress;//店铺地址',
    public String telephone;//顾客电话',
    public String nickname;//顾客昵称'
}
