/*
 * Sends read and write requests to a BLE meter over a MeterSession and reports each result through
 * a caller-supplied MutableLiveData. Each method builds a request with
 * CommandManager.meterCommands.meterRead or meterWrite. The request is addressed by one of the
 * device-type constants below and enqueued with a per-command callback class that is given the
 * caller's LiveData. Reads ask for the byte count listed in BfMeterConfig for the matching info
 * type. Battery info is fetched in parts through getBatteryInfoPack and an internal observer, then
 * assembled and parsed as one buffer.
 */
package com.soltavex.support.ble.protocol.meter.bf

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.soltavex.support.ble.rover.CommandManager
import com.soltavex.support.ble.session.sub.MeterSession
import com.soltavex.support.ble.utils.BufferBuilder

class BfMeterCommands(msession: MeterSession) {
    val TAG = "BfMetterCommands"

    var session = msession

    /**
     * Device-type codes passed as the first argument of meterRead and meterWrite to choose the
     * block a request addresses.
     */
    val DeviceType_IOT = 0x10
    val DeviceType_IOT_CONFIG = 0xa1
    val DeviceType_IOT_CAN = 0xa2
    val DeviceType_IOT_BF_CONTROLLER = 0xa3
    val DeviceType_IOT_BF_BATTERY = 0xa4
    val DeviceType_IOT_BF_Meter = 0xa5


    /**
     * 解锁车辆
     */
    fun unlock(callback: MutableLiveData<MetterResult<Int>>) {
        // Writes 1 to address 0x0e of the IOT device type, and lock writes 0 to the same address.
        session.call(
            CommandManager.meterCommands.meterWrite(
                DeviceType_IOT,
                0x0e,
                BufferBuilder().putS8(1).buffer()
            )
        )
            .enqueue(UnlockCallback(callback))
    }

    /**
     * 锁定车辆
     */
    fun lock(callback: MutableLiveData<MetterResult<Int>>) {
        session.call(
            CommandManager.meterCommands.meterWrite(
                DeviceType_IOT,
                0x0e,
                BufferBuilder().putS8(0).buffer()
            )
        )
            .enqueue(LockCallback(callback))
    }

    /**
     * 获取IOT配置信息
     */
    fun getIotConfigInfo(callback: MutableLiveData<MetterResult<BfIotConfigInfo>>) {
        session.call(
            CommandManager.meterCommands.meterRead(
                DeviceType_IOT_CONFIG,
                0,
                BfMeterConfig.BfIotConfigInfo_Total_Size
            )
        )
            .enqueue(IotConfigInfoCallback(callback))
    }

    /**
     * 获取IOT功能信息
     */
    fun getIotFunctionInfo(callback: MutableLiveData<MetterResult<BfIotFunctionInfo>>) {
        // Unlike the other reads, this one starts at 4 rather than 0 within its block.
        session.call(
            CommandManager.meterCommands.meterRead(
                DeviceType_IOT,
                4,
                BfMeterConfig.BfIotFunctionInfo_Total_Size
            )
        )
            .enqueue(IotFunctionInfoCallback(callback))
    }

    /**
     * 获取IOT CAN信息
     */
    fun getIotCanInfo(callback: MutableLiveData<MetterResult<BfIotCanInfo>>) {
        session.call(
            CommandManager.meterCommands.meterRead(
                DeviceType_IOT_CAN,
                0,
                BfMeterConfig.BfIotCanInfo_Total_Size
            )
        )
            .enqueue(IotCanInfoCallback(callback))
    }

    /**
     * 获取控制器信息
     */
    fun getControllerInfo(callback: MutableLiveData<MetterResult<BfControllerInfo>>) {
        session.call(
            CommandManager.meterCommands.meterRead(
                DeviceType_IOT_BF_CONTROLLER,
                0,
                BfMeterConfig.BfControllerInfo_Total_Size
            )
        )
            .enqueue(ControllerInfoCallback(callback))
    }

    /**
     * 切换档位
     */
    fun changeGear(gear: Int, callback: MutableLiveData<MetterResult<Int>>) {
        // The gear goes out as an unsigned 16-bit value to address 0xc0 of the controller device
        // type.
        session.call(
            CommandManager.meterCommands.meterWrite(
                DeviceType_IOT_BF_CONTROLLER,
                0xc0,
                BufferBuilder().putU16(gear).buffer()
            )
        )
            .enqueue(ChangeGearCallback(callback))
    }

    /**
     * 获取仪表信息
     */
    fun getMeterInfo(callback: MutableLiveData<MetterResult<BfMeterInfo>>) {
        session.call(
            CommandManager.meterCommands.meterRead(
                DeviceType_IOT_BF_Meter,
                0,
                BfMeterConfig.BfMeterInfo_Total_Size
            )
        )
            .enqueue(MeterInfoCallback(callback))
    }

    /**
     * 同步时间
     */
    fun syncTime(callback: MutableLiveData<MetterResult<Int>>) {
        // Sends the current Unix time in whole seconds, milliseconds divided by 1000, as an
        // unsigned 32-bit value.
        session.call(
            CommandManager.meterCommands.meterWrite(
                DeviceType_IOT,
                0x3e,
                BufferBuilder().putU32(System.currentTimeMillis() / 1000).buffer()
            )
        )
            .enqueue(SyncTimeCallback(callback))
    }

    /**
     * 获取电池信息
     */
    fun getBatteryInfo(
        context: AppCompatActivity,
        callback: MutableLiveData<MetterResult<BfBatteryInfo>>
    ) {
        // Each call gets its own part LiveData, buffer and counters. The observer is bound to
        // context's lifecycle, so parts are delivered only while that activity is active.
        val partCallback = MutableLiveData<MetterResult<ByteArray>>()
        val batteryInfoBuffer = ByteArray(BfMeterConfig.BfBattery_Total_Size)
        var packageStart = 0
        // packageLength alternates because it always holds the size of the next part: 244 - 200 =
        // 44 after the first request, then 244 - 44 = 200 after the second.
        var packageLength = 200 // 每包200长度
        var partIndex = 0
        partCallback.observe(context, Observer {
            it.success?.let {
                // Offset trace for 244 bytes: the first reply arrives with partIndex 1, giving
                // offset 0 for 200 bytes. The second arrives with partIndex 2 and packageLength
                // back at 200, so its 44 bytes land at offsets 200 to 243.
                it.copyInto(
                    batteryInfoBuffer,
                    (partIndex - 1) * packageLength,
                    startIndex = 0,
                    endIndex = it.size
                )
                // packageStart already points past the last requested part. At 200 after the first
                // reply it triggers the 44-byte read, and at 244 after the second it ends the
                // loop.
                if (packageStart < BfMeterConfig.BfBattery_Total_Size) {
                    Log.d(
                        "getBatteryInfo,",
                        "获取下一包数据,packageStart:$packageStart,packageLength:$packageLength"
                    )
                    getBatteryInfoPack(packageStart, packageLength, partCallback)
                    packageStart += packageLength
                    packageLength = BfMeterConfig.BfBattery_Total_Size - packageLength
                    partIndex++
                } else {
                    Log.d("getBatteryInfo,", "获取完整数据,size:${batteryInfoBuffer.size}")
                    val batteryInfo = BfBatteryInfo()
                    batteryInfo.setBuffer(batteryInfoBuffer)
                    callback.value = MetterResult(batteryInfo)
                }
            }
            // A failed part is shown as a toast and handed to callback as its error; no further
            // part is requested.
            it.error?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                callback.value = MetterResult(error = it)
            }
        })
        Log.d(
            "getBatteryInfo,",
            "获取第一包数据,packageStart:$packageStart,packageLength:$packageLength"
        )
        // The state updates after this request rely on its reply being observed later, because the
        // observer reads packageStart, packageLength and partIndex when it runs.
        getBatteryInfoPack(packageStart, packageLength, partCallback)
        packageStart += packageLength
        packageLength = BfMeterConfig.BfBattery_Total_Size - packageLength
        partIndex++
    }

    /**
     * Requests one slice of the battery block by start and length and passes the raw bytes or an
     * error to callback through BatteryInfoPackCallback.
     */
    fun getBatteryInfoPack(
        packageStart: Int,
        packageLength: Int,
        callback: MutableLiveData<MetterResult<ByteArray>>
    ) {
        session.call(
            CommandManager.meterCommands.meterRead(
                DeviceType_IOT_BF_BATTERY,
                packageStart,
                packageLength
            )
        )
            .enqueue(BatteryInfoPackCallback(callback))
    }

}
