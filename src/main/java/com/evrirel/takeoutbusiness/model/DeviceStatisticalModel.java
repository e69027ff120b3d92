/*
 * Device counts (total, sealed, idle and activated), each held as an int.
 */
package com.evrirel.takeoutbusiness.model;

public class DeviceStatisticalModel {
    public int sumNumber;//设备总数‘,
    public int employNumber;//设备封箱数,
    public int leisureNumber;//设备空闲数',
    public int activate;//设备激活
}
