/*
 * Parses the 190-byte meter info block into fields and renders them as a Chinese summary.
 * setBuffer reads sequentially through BufferConverter2, so the order of reads defines the layout:
 * fixed-width ASCII strings, a 24-byte skip, then unsigned integers. toStringCn only reads the
 * fields and turns selected codes into labels.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

class BfMeterInfo : BufferDeserializable {
    /**
     * 硬件版本号
     */
    var hardVersion = ""

    /**
     * 软件版本号
     */
    var softVersion = ""

    /**
     * 型号
     */
    var model = ""

    /**
     * SN
     */
    var sn = ""

    /**
     * 客户号
     */
    var customerNo = ""

    /**
     * 制造商
     */
    var manufacturer = ""

    /**
     * 故障码
     */
    var errorCode = ""

    /**
     * 总档位
     */
    var totalGear = 0

    /**
     * Normal,Sport,ECO
     */
    var sportModel = 0

    /**
     * 助推状态
     */
    var boostState = 0

    /**
     * 当前档位
     */
    var currentGear = 0

    /**
     * 大灯状态
     */
    var light = 0

    /**
     * 总里程，单位km
     */
    var totalMileage = 0

    /**
     * 单里程，实际里程需要乘以0.1km
     */
    var singleMileage = 0

    /**
     * 最大速度
     */
    var maxSpeed = 0

    /**
     * 平均速度
     */
    var averageSpeed = 0

    /**
     * 维护里程
     */
    var maintenanceMileage: Long = 0

    /**
     * 自动关机时间
     */
    var autoShutDown = 0

    /**
     * 最大自动关机时间
     */
    var maxAutoShutDown = 0

    /**
     * 单位切换
     */
    var unitSwitch = 0

    /**
     * 总骑行时间
     */
    var totalRideTime: Long = 0

    /**
     * 数据源
     */
    var data: ByteArray = ByteArray(0);

    /**
     * A buffer shorter than 190 bytes is ignored and leaves every field at its previous value. A
     * longer buffer has only its first 190 bytes parsed.
     */
    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < BfMeterConfig.BfMeterInfo_Total_Size) {
            return
        }
        val converter = BufferConverter2(buffer)
        // The strings take 24+24+24+16+16+16+16 = 136 bytes, and the skip brings the offset to
        // 160.
        hardVersion = converter.getAsciiString(24)
        softVersion = converter.getAsciiString(24)
        model = converter.getAsciiString(24)
        sn = converter.getAsciiString(16)
        customerNo = converter.getAsciiString(16)
        manufacturer = converter.getAsciiString(16)
        errorCode = converter.getAsciiString(16)
        converter.offset(24) // 跳过保留项
        // The integers fill the last 30 bytes: one u16 (to 162), two u8 (164), six u16 (176), a
        // u32 (180), three u16 (186) and a u32 (190), matching BfMeterInfo_Total_Size. The u32
        // values go into Long fields so readings above Int.MAX_VALUE still fit.
        totalGear = converter.u16
        sportModel = converter.u8
        boostState = converter.u8
        currentGear =    converter.u16
        light =   converter.u16
        totalMileage =   converter.u16
        singleMileage =    converter.u16
        maxSpeed =   converter.u16
        averageSpeed =    converter.u16
        maintenanceMileage =    converter.u32
        autoShutDown =   converter.u16
        maxAutoShutDown =    converter.u16
        unitSwitch =    converter.u16
        totalRideTime =  converter.u32
    }

    /**
     * Codes map to labels as follows: sportModel 1 and 2 print Normal and Sport, and any other
     * value, including 0, prints ECO. A currentGear of 0 or below prints the boost gear label, and
     * an autoShutDown of 0xff prints the never-shut-down text.
     */
    fun toStringCn():String {
        var meterInfoSb = StringBuilder()
        // Single mileage is scaled by 0.1 before printing, so 123 prints about 12.3 KM. Speeds and
        // maintenance mileage print raw next to a 0.1 unit label.
        meterInfoSb.append("仪表信息表（")
            .append("硬件版本号=").append(hardVersion).append(",")
            .append("软件版本号=").append(softVersion).append(",")
            .append("型号=").append(model).append(",")
            .append("SN=").append(sn).append(",")
            .append("客户号=").append(customerNo).append(",")
            .append("制造商=").append(manufacturer).append(",")
            .append("故障码=").append(errorCode).append(",")
            .append("总档位=").append(totalGear).append(",")
            .append("模式=")
            .append(
                if (this.sportModel == 0x01) {
                    "Normal模式"
                } else if (this.sportModel == 0x02) {
                    "Sport模式"
                } else {
                    "ECO模式"
                }
            )
            .append(',')
            .append("助推状态=").append(if (this.boostState == 0x01) "有助推" else "无助推").append(",")
            .append("当前档位=").append(if (this.currentGear > 0) "第 ${this.currentGear} 挡" else "助推挡位").append(',')
            .append("大灯状态=").append(if (this.light == 0x01) "开启" else "关闭").append(",")
            .append("总里程=").append(this.totalMileage).append("KM").append(",")
            .append("单里程=").append(this.singleMileage * 0.1).append("KM").append(",")
            .append("最大速度=").append(this.maxSpeed).append("(0.1KM/H),")
            .append("平均速度=").append(this.averageSpeed).append("(0.1KM/H),")
            .append("维护里程=").append(this.maintenanceMileage).append("(0.1KM),")
            .append("无操作自动关机时间=").append(if (this.autoShutDown == 0xff) "永不关机" else "${this.autoShutDown}分钟").append(',')
            .append("最大自动关机时间=").append(this.maxAutoShutDown).append("(分钟),")
            .append("单位公英制=").append(if (this.unitSwitch == 0x01) "英里" else "公里").append(",")
            .append("总骑行时间=").append(this.totalRideTime).append("(分钟))")
        return meterInfoSb.toString()
    }

}
