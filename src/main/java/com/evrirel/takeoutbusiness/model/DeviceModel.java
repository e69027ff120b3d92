/*
 * Device record whose serial, status, bluetooth, usage count and electricity fields are all
 * strings.
 */
package com.evrirel.takeoutbusiness.model;

/**
 * 设备模型
 */
public class DeviceModel {
    public String serial;
    public String status;
    public String bluetooth;
    public String facilityId;
    public String useNumber;
    public String electricity;
}
