package com.soltavex.support.ble.protocol.meter.bf

import com.soltavex.support.ble.core.BufferDeserializable

/**
 * The 243-byte IOT config block (unit 0xa1); its fields are not parsed, the bytes are kept in data.
 */
class BfIotConfigInfo : BufferDeserializable {
    var data: ByteArray = ByteArray(0)

    override fun setBuffer(buffer: ByteArray) {
        data = buffer
    }
}
