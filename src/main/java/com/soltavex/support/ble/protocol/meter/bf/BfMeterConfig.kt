/*
 * Byte lengths of each meter info block, used as read lengths by BfMeterCommands and as
 * BfMeterInfo's minimum parse size.
 */
package com.soltavex.support.ble.protocol.meter.bf

class BfMeterConfig {
    companion object {
        // 仪表信息总长度190 byte
        const val BfMeterInfo_Total_Size = 190
        const val BfIotFunctionInfo_Total_Size = 92
        const val BfIotConfigInfo_Total_Size = 243
        const val BfIotCanInfo_Total_Size = 97
        const val BfControllerInfo_Total_Size = 235
        const val BfBattery_Total_Size = 244
    }
}
