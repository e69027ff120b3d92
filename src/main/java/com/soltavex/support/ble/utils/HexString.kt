/*
 * Formats bytes as uppercase two-digit hex, with no separators.
 */
package com.soltavex.support.ble.utils

object HexString {
    fun valueOf(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it.toInt() and 0xff) }
}
