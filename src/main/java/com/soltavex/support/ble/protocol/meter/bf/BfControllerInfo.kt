/*
 * Decodes a fixed-layout controller status record from a byte buffer into public fields, and
 * renders those fields as a labelled Chinese summary. setBuffer reads the record in order through
 * one BufferConverter2: seven fixed-width ASCII fields, a 24-byte gap, a block of 16-bit values, a
 * few 8-bit values and two 10-character strings. toStringCn only reads the fields, so it shows the
 * defaults until a long-enough buffer has gone through setBuffer.
 */
package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable
import com.soltavex.support.ble.utils.BufferConverter2

class BfControllerInfo : BufferDeserializable{

    /**
     *  硬件版本号
     */
    var hardVersion: String=""

    /**
     *  软件版本号
     */
    var softVersion: String=""

    /**
     *  型号
     */
    var model: String=""

    /**
     *  SN
     */
    var sn: String=""

    /**
     *  客户号
     */
    var customerNo: String=""

    /**
     *  制造商
     */
    var manufacturer: String=""

    /**
     *  故障码
     */
    var errorCode: String=""

    /**
     *  剩余电量百分比
     */
    var power: Int = 0

    /**
     *  单里程
     */
    var singleMileage: Int = 0

    /**
     *  总里程
     */
    var totalMileage: Int = 0

    /**
     *  剩余里程
     */
    var emainingMileage: Int = 0

    /**
     *  踏频
     */
    var cadence: Int = 0

    /**
     *  力矩
     */
    var moment: Int = 0

    /**
     *  速度
     */
    var speed: Int = 0

    /**
     *  电流
     */
    var electricCurrent: Int = 0

    /**
     *  电压
     */
    var voltage: Int = 0

    /**
     *  控制器温度
     */
    var controllerTemperature: Int = 0

    /**
     *  电机温度
     */
    var motorTemperature: Int = 0

    /**
     *  助推状态
     */
    var boostState: Int = 0

    /**
     *  限速
     */
    var speedLimit: Int = 0

    /**
     *  轮径
     */
    var wheelDiameter: Int = 0

    /**
     *  轮胎周长
     */
    var tireCircumference: Int = 0

    /**
     *  卡路里
     */
    var calories: Int = 0

    /**
     *  当前档位
     */
    var currentGear: Int = 0

    /**
     *  总档位
     */
    var totalGear: Int = 0

    /**
     * 车轮转速
     */
    var wheelSpeed: Int = 0

    /**
     *  车轮计数器
     */
    var wheelCounter: Int = 0

    /**
     * 上一次测速传感器时间
     */
    var lastTestSenserTime: Int = 0

    /**
     *  曲柄踏频脉冲计数器
     */
    var crankCadencePulseCounter: Int = 0

    /**
     *  电机变速总档位
     */
    var motorVariableSpeedMasterGear: Int = 0

    /**
     *  电机变速当前档位
     */
    var motorSpeedCurrentGear: Int = 0

    /**
     *  定速巡航
     */
    var cruiseControl: Int = 0

    /**
     *  开机默认档位开关
     */
    var bootDefaultGear: Int = 0

    /**
     *  开机默认档位值
     */
    var bootDefaultGearValue: Int = 0

    /**
     *  电机启动角度
     */
    var motorStartingAngle: Int = 0

    /**
     *  加速设置
     */
    var accelerationSettings: Int = 0

    /**
     *  档位限速
     */
    var gearSpeedLimit: String = ""

    /**
     *  档位限流
     */
    var gearCurrentLimit: String = ""

    /**
     *  蜂鸣器开关
     */
    var buzzerSwitch: Int = 0

    var data: ByteArray = ByteArray(0)

    /**
     * Fills the fields one read after another, so the order of the statements is the record
     * layout; moving, adding or removing a read shifts every later field. The read widths add up
     * to 235 bytes: 136 for the leading strings, 24 skipped, 48 for 24 u16 values, then
     * 1+1+1+2+1+10+10+1.
     */
    override fun setBuffer(buffer: ByteArray) {
        // A buffer shorter than BfMeterConfig.BfControllerInfo_Total_Size is ignored without any
        // error, and every field keeps its previous value, whether that is a default or an earlier
        // parse.
        if (buffer.size < BfMeterConfig.BfControllerInfo_Total_Size) {
            return
        }

        val cvt = BufferConverter2(buffer)

        hardVersion = cvt.getAsciiString(24)
        softVersion = cvt.getAsciiString(24)
        model = cvt.getAsciiString(24)
        sn = cvt.getAsciiString(16)
        customerNo= cvt.getAsciiString(16)
        manufacturer= cvt.getAsciiString(16)
        errorCode= cvt.getAsciiString(16)
        // Steps past 24 bytes that are not stored, so the numeric block is read from byte 160 of
        // the record rather than byte 136.
        cvt.offset(24)
        power= cvt.u16
        singleMileage = cvt.u16
        totalMileage = cvt.u16
        emainingMileage = cvt.u16
        cadence = cvt.u16
        moment = cvt.u16
        speed = cvt.u16
        electricCurrent = cvt.u16
        voltage = cvt.u16
        // The raw value is offset by 40, so raw 65 gives 25 ℃ and raw 30 gives -10 ℃.
        controllerTemperature = cvt.u16 - 40
        motorTemperature= cvt.u16
        // Raw 255 marks a motor temperature that is not reported and is kept unshifted so
        // toStringCn can test for it; any other value gets the same -40 shift as the controller,
        // so 255 can never come out as 215 ℃.
        if (motorTemperature != 255) {
            motorTemperature -= 40
        }
        boostState = cvt.u16
        speedLimit = cvt.u16
        wheelDiameter= cvt.u16
        tireCircumference = cvt.u16
        calories= cvt.u16
        currentGear= cvt.u16
        totalGear= cvt.u16
        wheelSpeed= cvt.u16
        wheelCounter= cvt.u16
        lastTestSenserTime= cvt.u16
        crankCadencePulseCounter= cvt.u16
        motorVariableSpeedMasterGear = cvt.u16
        motorSpeedCurrentGear = cvt.u16
        // These three fields and accelerationSettings are single bytes, while motorStartingAngle
        // between them is two bytes; the widths must match the layout exactly.
        cruiseControl = cvt.u8
        bootDefaultGear= cvt.u8
        bootDefaultGearValue= cvt.u8
        motorStartingAngle= cvt.u16
        accelerationSettings= cvt.u8
        // Both per-gear limit tables are kept as raw 10-byte ASCII text and are not parsed into
        // numbers.
        gearSpeedLimit= cvt.getAsciiString(10)
        gearCurrentLimit= cvt.getAsciiString(10)
        buzzerSwitch= cvt.u8
    }
 /**
  * Appends units after the raw numbers, so singleMileage 1234 reads as 1234 in units of 0.01 km,
  * which is 12.34 km. boostState, cruiseControl and bootDefaultGear show their "on" wording only
  * for exactly 1, while buzzerSwitch shows "off" for any value other than 1. motorTemperature 255
  * is shown as not supported.
  */
 fun toStringCn():String{
      return StringBuilder()
          .append("控制器信息表（硬件版本号=").append(hardVersion)
          .append(",软件版本号=").append(softVersion)
          .append(",型号=").append(model)
          .append(",SN=").append(sn)
          .append(",客户号=").append(customerNo)
          .append(",制造商=").append(manufacturer)
          .append(",故障码=").append(errorCode)
          .append(",剩余电量百分比=").append(power)
          .append(",单里程=").append(singleMileage).append("（0.01KM）")
          .append(",总里程=").append(totalMileage).append("（0.01KM）")
          .append(",剩余里程=").append(emainingMileage).append("（0.01KM）")
          .append(",踏频=").append(cadence).append("(RPM/MIN)")
          .append(",力矩=").append(moment).append("（MV）")
          .append(",速度=").append(speed).append("(0.01KM/H)")
          .append(",电流=").append(electricCurrent).append("(0.01A),")
          .append("电压=").append(voltage).append("(0.01V)")
          .append(",控制器温度=").append(controllerTemperature).append(" ℃")
          .append(",电机温度=").append(if (motorTemperature == 255) "不支持" else motorTemperature)
          .append(" ℃,")
          .append("助推状态=").append(if (boostState == 1) "有助推" else "无助推")
          .append(",限速=").append(speedLimit).append(" (0.01KM/H)")
          .append(",轮径=").append(wheelDiameter).append(',')
          .append("轮胎周长=").append(tireCircumference).append("(mm)")
          .append(",卡路里=").append(calories).append("（千卡）")
          .append(",当前档位=").append(currentGear).append("档")
          .append(",总档位=").append(totalGear).append("档")
          .append(",车轮转速=").append(wheelSpeed).append("RPM")
          .append(",车轮计数器=").append(wheelCounter).append(',')
          .append("上一次测速传感器时间=").append(lastTestSenserTime).append("ms")
          .append(",曲柄踏频脉冲计数器=").append(crankCadencePulseCounter)
          .append(",电机变速总档位=").append(motorVariableSpeedMasterGear).append("档,")
          .append("电机变速当前档位=").append(motorSpeedCurrentGear).append("档")
          .append(",定速巡航=").append(if (cruiseControl == 1) "开启" else "关闭")
          .append(",开机默认档位开关=").append(if (bootDefaultGear == 1) "开启" else "关闭").append(',')
          .append("开机默认档位值=").append(bootDefaultGearValue)
          .append(",电机启动角度=").append(motorStartingAngle)
          .append(",加速设置=").append(accelerationSettings).append(" 秒")
          .append(",档位限速，共 10 档限速值设置=").append(gearSpeedLimit).append(',')
          .append("档位限流，共 10 档限速值设置=").append(gearCurrentLimit)
          .append(",蜂鸣器开关=").append(if (buzzerSwitch != 1) "关闭" else "开启")
          .append("）").toString()
    }

    /**
     * Gives an empty string; the readable field dump comes only from toStringCn.
     */
    override fun toString(): String {
        return ""
    }
}
