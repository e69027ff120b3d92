/*
 * Carries the outcome of an open operation with message, battery level and device address, and its
 * constructor takes battery before msg.
 */
package com.evrirel.takeoutbusiness.event;

public class OpenResultEvent {

    public boolean isSuccess;
    public  String msg;
    public  String battery;//电池电量
    public  String mac;//设备地址

    public OpenResultEvent (boolean isSuccess, String battery, String msg,String mac) {
        this.isSuccess = isSuccess;
        this.msg = msg;
        this.battery = battery;
        this.mac = mac;
    }
}
