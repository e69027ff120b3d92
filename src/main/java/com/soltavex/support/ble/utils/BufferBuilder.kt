/*
 * Chained puts build a frame; buffer returns every byte appended so far.
 */
package com.soltavex.support.ble.utils

import java.io.ByteArrayOutputStream

/**
 * Appends values little-endian, the byte order BufferConverter2 reads.
 */
class BufferBuilder {
    private val out = ByteArrayOutputStream()

    fun putS8(value: Int): BufferBuilder {
        // write keeps the low 8 bits: putU16(0x1234) stores 34, then 12.
        out.write(value)
        return this
    }

    fun putU16(value: Int) = putS8(value).putS8(value shr 8)

    fun putU32(value: Long) = putU16(value.toInt()).putU16((value shr 16).toInt())

    fun buffer(): ByteArray = out.toByteArray()
}
