/*
 * Turns MeterSession replies into MetterResult values on a LiveData. BfMeterCallback owns the
 * LiveData and leaves only parse open: the status callbacks return the status, the block callbacks
 * build a fresh BufferDeserializable and feed it the reply data, and the battery part callback
 * passes the bytes through.
 */
package com.soltavex.support.ble.protocol.meter.bf

import androidx.lifecycle.MutableLiveData
import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.session.sub.MeterSession

/**
 * Posts a reply to its LiveData: a read its parsed block, a write the device's status, a failure
 * its error text. MeterSession calls back on the main thread.
 */
abstract class BfMeterCallback<T>(private val liveData: MutableLiveData<MetterResult<T>>) : MeterSession.Callback {
    /**
     * Runs only for a reply MeterSession has already checked, so for a read, data holds exactly
     * the number of bytes requested.
     */
    abstract fun parse(status: Int, data: ByteArray): T

    override fun onResponse(status: Int, data: ByteArray) {
        // LiveData.value must be set on the main thread; unlike postValue, it delivers to active
        // observers at once.
        liveData.value = MetterResult(parse(status, data))
    }

    override fun onFailure(error: String) {
        liveData.value = MetterResult(error = error)
    }
}

open class StatusCallback(liveData: MutableLiveData<MetterResult<Int>>) : BfMeterCallback<Int>(liveData) {
    /**
     * MeterSession turns a non-zero status into onFailure, so this path only ever posts 0.
     */
    override fun parse(status: Int, data: ByteArray) = status
}

class UnlockCallback(liveData: MutableLiveData<MetterResult<Int>>) : StatusCallback(liveData)
class LockCallback(liveData: MutableLiveData<MetterResult<Int>>) : StatusCallback(liveData)
class ChangeGearCallback(liveData: MutableLiveData<MetterResult<Int>>) : StatusCallback(liveData)
class SyncTimeCallback(liveData: MutableLiveData<MetterResult<Int>>) : StatusCallback(liveData)

/**
 * apply returns the same object once setBuffer has filled it, so each parse stays one expression.
 */
private fun <T : BufferDeserializable> T.parsed(data: ByteArray) = apply { setBuffer(data) }

class IotConfigInfoCallback(liveData: MutableLiveData<MetterResult<BfIotConfigInfo>>) : BfMeterCallback<BfIotConfigInfo>(liveData) {
    override fun parse(status: Int, data: ByteArray) = BfIotConfigInfo().parsed(data)
}

class IotFunctionInfoCallback(liveData: MutableLiveData<MetterResult<BfIotFunctionInfo>>) : BfMeterCallback<BfIotFunctionInfo>(liveData) {
    override fun parse(status: Int, data: ByteArray) = BfIotFunctionInfo().parsed(data)
}

class IotCanInfoCallback(liveData: MutableLiveData<MetterResult<BfIotCanInfo>>) : BfMeterCallback<BfIotCanInfo>(liveData) {
    override fun parse(status: Int, data: ByteArray) = BfIotCanInfo().parsed(data)
}

class ControllerInfoCallback(liveData: MutableLiveData<MetterResult<BfControllerInfo>>) : BfMeterCallback<BfControllerInfo>(liveData) {
    override fun parse(status: Int, data: ByteArray) = BfControllerInfo().parsed(data)
}

class MeterInfoCallback(liveData: MutableLiveData<MetterResult<BfMeterInfo>>) : BfMeterCallback<BfMeterInfo>(liveData) {
    override fun parse(status: Int, data: ByteArray) = BfMeterInfo().parsed(data)
}

/** Hands back the raw bytes of one part of the battery block. */
class BatteryInfoPackCallback(liveData: MutableLiveData<MetterResult<ByteArray>>) : BfMeterCallback<ByteArray>(liveData) {
    override fun parse(status: Int, data: ByteArray) = data
}
