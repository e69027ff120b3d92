package com.soltavex.support.ble.rover

import com.soltavex.support.ble.utils.BufferBuilder

/**
 * Meter request frames: 55 AA | op (1 read, 2 write) | unit | address u16 | length u16 |
 * payload (write only) | xor of all bytes before it. Numbers are little-endian.
 */
object CommandManager {
    const val READ = 1
    const val WRITE = 2

    val meterCommands = MeterCommands()

    fun checksum(bytes: ByteArray, size: Int) =
        bytes.take(size).fold(0) { xor, b -> xor xor b.toInt() }.toByte()
}

class MeterCommands {
    fun meterRead(deviceType: Int, offset: Int, length: Int) =
        frame(CommandManager.READ, deviceType, offset, length, ByteArray(0))

    fun meterWrite(deviceType: Int, address: Int, data: ByteArray) =
        frame(CommandManager.WRITE, deviceType, address, data.size, data)

    private fun frame(op: Int, unit: Int, address: Int, length: Int, payload: ByteArray): ByteArray {
        val frame = BufferBuilder().putS8(0x55).putS8(0xaa).putS8(op).putS8(unit)
            .putU16(address).putU16(length).buffer() + payload
        return frame + CommandManager.checksum(frame, frame.size)
    }
}
