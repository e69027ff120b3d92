package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable

/**
 * The 244-byte battery block (unit 0xa4); its fields are not parsed, the bytes are kept in data.
 */
class BfBatteryInfo : BufferDeserializable {
    var data: ByteArray = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        data = buffer
    }
}
