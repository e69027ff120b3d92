package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable

/**
 * The 97-byte IOT CAN block (unit 0xa2); its fields are not parsed, the bytes are kept in data.
 */
class BfIotCanInfo : BufferDeserializable {
    var data: ByteArray = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        data = buffer
    }
}
