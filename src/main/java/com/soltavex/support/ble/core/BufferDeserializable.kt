package com.soltavex.support.ble.core

/**
 * A block that fills its fields from the bytes of a meter reply.
 */
interface BufferDeserializable {
    fun setBuffer(buffer: ByteArray)
}
