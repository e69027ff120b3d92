/*
 * Decodes a fixed-layout byte frame of IoT device settings into mutable fields and renders them as
 * text with English keys or Chinese labels. A caller passes the received bytes to setBuffer. It
 * fills the fields by reading the buffer front to back through one BufferConverter2, skipping
 * spans it does not decode. Values are then read through the getters, toString or toStringCn. A
 * frame below the configured size leaves every field as it was, which is zero on a fresh instance.
 * The raw data array is separate state, reached only through getData and setData.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2
import com.soltavex.support.ble.utils.HexString

class BfIotFunctionInfo : BufferDeserializable {

    /**
     * setBuffer never writes this array, so it stays empty unless setData is called.
     */
    private var data: ByteArray = ByteArray(0)

    fun getData(): ByteArray = data
    fun setData(data: ByteArray) { this.data = data }

    // 信号值
    private var sign:  Int = 0
    /**
     * Battery level; toStringCn prints it followed by a percent sign, so a raw 80 shows as 80%.
     */
    private var power: Int = 0

    // 加速度传感器
    private var speedSenser: String= ""
    // 设备锁定状态
    private var lockStatus  = 0
    // 备用电池低电量阈值
    private var backupPower  = 0
    // 是否主动开启系统给备用电池充电功能：0－ 关闭 1－开启
    private var backupCharge  = 0
    // 震动等级（档）
    private var vibrationLevel= 0
    // 语音提示总开关：0－关闭 1－开启
    private var voiceStatus  = 0
    // 播放语音
    private var playVoice  = 0
    // 语音功能音量大小（档）
    private var voiceLevel= 0
    // 移动报警开关
    private var moveAlarm= 0
    // 倒地报警开关
    private var fallAlarm= 0
    // 非法拆除报警开关
    private var removeAlarm= 0
    // IOT 低电量报警
    private var lowPowerAlarm= 0
    // 系统时间
    private var timestamp  = 0L
    // 时区时差
    private var timezone  = 0L
    // 定位追踪间隔
    private var gpsInterval  = 0
    // 定位功能  单次定位：0x01，连续定位：0x02
    private var gpsType= 0
    // WIFI辅助定位功能：0x00关闭   0x01 开启
    private var wifiLocation= 0
    //运输模式：0x00关闭   0x01 开启
    private var transportModel= 0
    // 车辆36V电源开启状态：0x00关闭   0x01 开启
    private var v36_charge= 0
    // 蓝牙打印log：0x00关闭   0x01 开启
    private var ble_log = 0
    // 骑行轨迹：0x00关闭   0x01 开启
    private var ride_route = 0
    //关锁休眠 分钟，0 为关闭
    private var sleep_time = 0
    //防盗模式
    private var theft_mode = 0
    //自动防盗模式
    private var autoTheftMode = 0
    //是否带仪表
    private var isMeter = 0
    fun getSign(): Int = sign
    fun setSign(sign: Int) { this.sign = sign}
    fun getPower(): Int = power
    fun setPower(power: Int) { this.power = power}
    /**
     * Returns the six acceleration-sensor bytes as the hex text that HexString built during
     * setBuffer, not as numbers.
     */
    fun getSpeedSenser(): String = speedSenser
    fun setSpeedSenser(speedSenser: String) { this.speedSenser = speedSenser}
    fun getLockStatus(): Int = lockStatus
    fun setLockStatus(lockStatus: Int) { this.lockStatus = lockStatus}
    fun getBackupPower(): Int = backupPower
    fun setBackupPower(backupPower: Int) { this.backupPower = backupPower}
    fun getBackupCharge(): Int = backupCharge
    fun setBackupCharge(backupCharge: Int) { this.backupCharge = backupCharge}
    fun getVibrationLevel(): Int = vibrationLevel
    fun setVibrationLevel(vibrationLevel: Int) { this.vibrationLevel = vibrationLevel}
    fun getVoiceStatus(): Int = voiceStatus
    fun setVoiceStatus(voiceStatus: Int) { this.voiceStatus = voiceStatus}
    fun getPlayVoice(): Int = playVoice
    fun setPlayVoice(playVoice: Int) { this.playVoice = playVoice}
    fun getVoiceLevel(): Int = voiceLevel
    fun setVoiceLevel(voiceLevel: Int) { this.voiceLevel = voiceLevel}
    fun getMoveAlarm(): Int = moveAlarm
    fun setMoveAlarm(moveAlarm: Int) { this.moveAlarm = moveAlarm}
    fun getFallAlarm(): Int = fallAlarm
    fun setFallAlarm(fallAlarm: Int) { this.fallAlarm = fallAlarm}
    fun getRemoveAlarm(): Int = removeAlarm
    fun setRemoveAlarm(removeAlarm: Int) { this.removeAlarm = removeAlarm}
    fun getLowPowerAlarm(): Int = lowPowerAlarm
    fun setLowPowerAlarm(lowPowerAlarm: Int) { this.lowPowerAlarm = lowPowerAlarm}
    /**
     * Timestamp and timezone are Longs because they come from 32-bit unsigned reads, which can
     * exceed the Int range.
     */
    fun getTimestamp(): Long = timestamp
    fun setTimestamp(timestamp: Long) { this.timestamp = timestamp}
    fun getTimezone(): Long = timezone
    fun setTimezone(timezone: Long) { this.timezone = timezone}
    fun getGpsInterval(): Int = gpsInterval
    fun setGpsInterval(gpsInterval: Int) { this.gpsInterval = gpsInterval}
    fun getGpsType(): Int = gpsType
    fun setGpsType(gpsType: Int) { this.gpsType = gpsType}
    fun getWifiLocation(): Int = wifiLocation
    fun setWifiLocation(wifiLocation: Int) { this.wifiLocation = wifiLocation}
    fun getTransportModel(): Int = transportModel
    fun setTransportModel(transportModel: Int) { this.transportModel = transportModel}
    fun getV36_charge(): Int = v36_charge
    fun setV36_charge(v36_charge: Int) { this.v36_charge = v36_charge}
    fun getBle_log(): Int = ble_log
    fun setBle_log(ble_log: Int) { this.ble_log = ble_log}
    fun getRide_route(): Int = ride_route
    fun setRide_route(ride_route: Int) { this.ride_route = ride_route}
    fun getSleep_time(): Int = sleep_time
    fun setSleep_time(sleep_time: Int) { this.sleep_time = sleep_time}
    fun getTheft_mode(): Int = theft_mode
    fun setTheft_mode(theft_mode: Int) { this.theft_mode = theft_mode}
    fun getAutoTheftMode(): Int = autoTheftMode
    fun setAutoTheftMode(autoTheftMode: Int) { this.autoTheftMode = autoTheftMode}
    /**
     * Returns the raw Int flag, not a Boolean, despite the is- prefix; toStringCn treats 1 as
     * having a meter and anything else as not.
     */
    fun isMeter() = isMeter
    fun setMeter(meter: Int) {
        isMeter = meter
    }


    // 少于 92 字节的数据不解析
    override fun setBuffer(buffer: ByteArray) {
        // Too-short frames are ignored entirely: no field is touched, so a fresh instance keeps
        // all zeros and a reused one keeps the last decoded values.
        if (buffer.size < BfMeterConfig.BfIotFunctionInfo_Total_Size) {
            return
        }
        // Each getter on the wrapper continues from where the previous read stopped, so the order
        // of the statements below is the frame layout; reordering, adding or removing a read
        // shifts every later field.
        val wrapper = BufferConverter2(buffer)
        this.sign  = wrapper.getU16()
        this.power  = wrapper.getU16()
        this.speedSenser  = HexString.valueOf(wrapper.getBytes(6))
        this.lockStatus  = wrapper.getU8()
        // Moves the wrapper over a span that no field here decodes, before the backup battery
        // threshold.
        wrapper.offset(33)
        this.backupPower  = wrapper.getU16()
        this.backupCharge  = wrapper.getU8()
        this.vibrationLevel  = wrapper.getU8()
        this.voiceStatus  = wrapper.getU8()
        this.playVoice  = wrapper.getU8()
        // Another undecoded span, between playVoice and the volume level.
        wrapper.offset(3)
        this.voiceLevel  = wrapper.getU8()
        this.moveAlarm  = wrapper.getU8()
        this.fallAlarm  = wrapper.getU8()
        this.removeAlarm  = wrapper.getU8()
        this.lowPowerAlarm  = wrapper.getU8()
        this.timestamp  = wrapper.getU32()
        this.timezone  = wrapper.getU32()
        // Undecoded span between the timezone and the GPS tracking interval.
        wrapper.offset(10)
        this.gpsInterval  = wrapper.getU16()
        this.gpsType  = wrapper.getU8()
        this.wifiLocation  = wrapper.getU8()
        this.transportModel  = wrapper.getU8()
        this.v36_charge  = wrapper.getU8()
        this.ble_log = wrapper.getU8()
        this.ride_route = wrapper.getU8()
        // sleep_time and theft_mode are read only when the buffer reaches 89 and 90 bytes
        // respectively; otherwise they keep their previous value.
        if(buffer.size >= 89) {
            this.sleep_time = wrapper.getU8()
        }
        if(buffer.size >= 90) {
            this.theft_mode = wrapper.getU8()
        }
        // autoTheftMode and isMeter are the last two bytes taken, and they are read without their
        // own length check.
        this.autoTheftMode = wrapper.getU8()
        this.isMeter = wrapper.getU8()
    }

    /**
     * Lists every decoded field with its raw number; from timezone onward the keys use a colon
     * instead of an equals sign.
     */
    override fun toString(): String {
            return "BfIotFunctionInfo(sign=$sign, power=$power, speedSenser=$speedSenser, lockStatus=$lockStatus, " +
                    "backupPower=$backupPower,backupCharge=$backupCharge,vibrationLevel=$vibrationLevel," +
                    "voiceStatus=$voiceStatus,playVoice=$playVoice,voiceLevel=$voiceLevel,moveAlarm=$moveAlarm," +
                    "fallAlarm=$fallAlarm,removeAlarm=$removeAlarm,lowPowerAlarm=$lowPowerAlarm," +
                    "timestamp=$timestamp,timezone:$timezone,gpsInterval:$gpsInterval,gpsType:$gpsType," +
                    "wifiLocation:$wifiLocation,transportModel:$transportModel,v36_charge:$v36_charge,ble_log:$ble_log," +
                    "ride_route:$ride_route,sleep_time:$sleep_time,theft_mode:$theft_mode,autoTheftMode:$autoTheftMode,isMeter:$isMeter)"
    }

    /**
     * Maps flag fields to words: 1 gives the on or unlocked label and any other value gives the
     * off or locked one. gpsType 1 and 2 pick single or continuous positioning and anything else
     * reads as off. sleep_time 0 reads as off while 15 reads as 15 minutes. Power gets a percent
     * sign and the vibration and volume levels get a gear suffix.
     */
    fun toStringCn(): String {
        return "IOT-功能表信息(信号值=$sign, 电量=$power%, 加速度传感器=$speedSenser, 状态=${if(lockStatus==1) "解锁" else "上锁"}," +
                " 备用电池低电量阈值=$backupPower,"  +
                "主动开启系统给备用电池充电功能=${if(backupCharge==1) "开启" else "关闭"},震动等级=$vibrationLevel" +
                "档,语音提示总开关=${if(voiceStatus==1) "开启" else "关闭"},播放语音=$playVoice,语音功能音量大小=$voiceLevel"+
                "档,"+
                "移动报警=$moveAlarm,倒地报警=$fallAlarm,非法拆除报警=$removeAlarm," +
                "IOT低电量报警=$lowPowerAlarm,系统时间=$timestamp,时区时差:$timezone" +
                ",定位追踪间隔:$gpsInterval," +
                "定位功能:${if(gpsType==1) "单次定位" else if(gpsType==2) "持续定位" else "关闭"}" +
                ",WIFI辅助定位功能:${if(wifiLocation==1) "开启" else "关闭"}" +
                ",运输模式:${if(transportModel==1) "开启" else "关闭"}" +
                ",车辆36V电源开启状态:${if(v36_charge==1) "开启" else "关闭"}" +
                " ,蓝牙打印log:${if(ble_log==1) "开启" else "关闭"}" +
                ",骑行轨迹:${if(ride_route==1) "开启" else "关闭"})"+
                ",关锁休眠:${if(sleep_time==0) "关闭" else "${sleep_time}分钟"}"+
                ",防盗模式:${if(theft_mode==1) "开启" else "关闭"}"+
                ",自动防盗模式:${if(autoTheftMode==1) "开启" else "关闭"}"+
                ",是否带仪表:${if(isMeter==1) "有仪表" else "无仪表"})"
    }
}
