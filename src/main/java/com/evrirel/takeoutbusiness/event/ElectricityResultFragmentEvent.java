/*
 * Carries a success flag, battery level and device MAC address for a battery reading result.
 */
package com.evrirel.takeoutbusiness.event;

public class ElectricityResultFragmentEvent {

    public boolean isSuccess;
    public  String battery;//电池电量
    public  String mac;//设备mac地址

    public ElectricityResultFragmentEvent (boolean isSuccess,String battery,String mac) {
        this.isSuccess = isSuccess;
        this.battery = battery;
        this.mac = mac;
    }
}
