/*
 * Decodes a short status frame from an IoT device into values such as battery, gear, speed and
 * mileage, and formats them as Chinese text. setBuffer uses a single BufferConverter2 and reads in
 * declaration order. It takes one byte each for the first nine fields and two bytes each for the
 * next four. It reads a trailing remaining-mileage value only when the frame is long enough.
 * Fields hold their last decoded values between calls. The raw data array is separate and changes
 * only through setData.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

/**
 * IOT状态信息
 */

class BfIotStatusInfo : BufferDeserializable {

    /**
     * Not filled by setBuffer; stays empty until setData is called.
     */
    private var data: ByteArray = ByteArray(0)

    fun getData(): ByteArray = data
    fun setData(data: ByteArray) { this.data = data }

    //IOT电池电量(1byte)
    private var iotPower = 0
    //网络连接状态(1byte)
    private var networkStatus = 0
    //网络信号值(1byte)
    private var signal = 0
    //锁状态(1byte)
    private var lockStatus = 0
    //大灯(1byte)
    private var light = 0
    //当前所在档位(1byte)
    private var currentGear = 0
    //车辆总档位(1byte)
    private var totalGear = 0
    //车辆电量大小(1byte)
    private var bikePower = 0
    //运动模式(1byte)
    private var sportModel = 0
    //速度(2byte)
    private var speed = 0
    //单次骑行里程(2byte)
    private var singleMileage = 0
    //总里程(2byte)
    private var totalMileage = 0
    //卡路里(2byte)
    private var calories = 0
    //剩余里程(2byte/单位00.1km)，数据不少于19字节时才有
    private var emainingMileage = 0

    fun getIotPower(): Int = iotPower
    fun setIotPower(iotPower: Int) { this.iotPower = iotPower}
    fun getNetworkStatus(): Int = networkStatus
    fun setNetworkStatus(networkStatus: Int) { this.networkStatus = networkStatus}
    fun getSignal(): Int = signal
    fun setSignal(signal: Int) { this.signal = signal}
    fun getLockStatus(): Int = lockStatus
    fun setLockStatus(lockStatus: Int) { this.lockStatus = lockStatus}
    fun getLight(): Int = light
    fun setLight(light: Int) { this.light = light}
    fun getCurrentGear(): Int = currentGear
    fun setCurrentGear(currentGear: Int) { this.currentGear = currentGear}
    fun getTotalGear(): Int = totalGear
    fun setTotalGear(totalGear: Int) { this.totalGear = totalGear}
    fun getBikePower(): Int = bikePower
    fun setBikePower(bikePower: Int) { this.bikePower = bikePower}
    fun getSportModel(): Int = sportModel
    fun setSportModel(sportModel: Int) { this.sportModel = sportModel}
    fun getSpeed(): Int = speed
    fun setSpeed(speed: Int) { this.speed = speed}
    fun getSingleMileage(): Int = singleMileage
    fun setSingleMileage(singleMileage: Int) { this.singleMileage = singleMileage}
    fun getTotalMileage(): Int = totalMileage
    fun setTotalMileage(totalMileage: Int) { this.totalMileage = totalMileage}
    fun getCalories(): Int = calories
    fun setCalories(calories: Int) { this.calories = calories}
    /**
     * Raw value in 0.1 km steps, so 125 means 12.5 km; stays 0 on a fresh instance if frames never
     * carry it.
     */
    fun getEmainingMileage(): Int = emainingMileage
    fun setEmainingMileage(emainingMileage: Int) { this.emainingMileage = emainingMileage}

    override fun setBuffer(buffer: ByteArray) {
        // An empty buffer leaves every field unchanged.
        if (buffer.size == 0) {
            return
        }
        val wrapper = BufferConverter2(buffer)
        this.iotPower = wrapper.getU8()
        this.networkStatus = wrapper.getU8()
        this.signal = wrapper.getU8()
        this.lockStatus = wrapper.getU8()
        this.light = wrapper.getU8()
        this.currentGear = wrapper.getU8()
        this.totalGear = wrapper.getU8()
        this.bikePower = wrapper.getU8()
        this.sportModel = wrapper.getU8()
        this.speed = wrapper.getU16()
        this.singleMileage = wrapper.getU16()
        this.totalMileage = wrapper.getU16()
        this.calories = wrapper.getU16()
        // Nine single bytes and four two-byte values take 17 bytes, so the two-byte remaining
        // mileage is read only from 19 bytes on; a 17-byte frame leaves it at its previous value.
        if(buffer.size >= 19) {
            this.emainingMileage = wrapper.getU16()
        }
    }

    /**
     * Prints raw numbers without mapping flags to words, leaves sportModel out, and tags remaining
     * mileage with its 0.1 km unit.
     */
    fun toStringCn(): String {
        return "IOT状态信息 (IOT电池电量=$iotPower,网络连接状态=$networkStatus,网络信号值=$signal,锁状态=$lockStatus,大灯状态=$light," +
                "当前档位=$currentGear,总档位=$totalGear,车辆电池电量=$bikePower,速度=$speed,单里程=$singleMileage,总里程=$totalMileage," +
                "卡路里=$calories),剩余里程=$emainingMileage(00.1KM))"
    }
}
