/*
 * Runs meter requests one at a time: enqueue appends to a FIFO queue, and next sends its head only
 * while nothing is in flight, arming the timeout first. receive collects notification bytes in
 * reply until a whole frame is there, then checks it against the request frame. Every ending,
 * whether by reply, write failure or timeout, goes through finish, which cancels the timer, clears
 * current, calls back and starts the next request.
 */
package com.soltavex.support.ble.session.sub

import android.os.Handler
import android.os.Looper
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.soltavex.support.ble.rover.CommandManager

/**
 * Sends one CommandManager frame at a time over a FastBle connection (FastBle writes it in 20-byte
 * packets) and rebuilds the reply from the notifications fed to receive:
 * 55 AA | op + 0x80 | unit | address u16 | n u16 | status (0 ok) | n data bytes | xor of all before.
 */
class MeterSession(private val bleDevice: BleDevice) {

    companion object {
        const val SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"
        const val WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb"
        const val NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb"
        const val TIMEOUT = 5000L
    }

    interface Callback {
        fun onResponse(status: Int, data: ByteArray)
        fun onFailure(error: String)
    }

    inner class Call(private val frame: ByteArray) {
        fun enqueue(callback: Callback) {
            queue.add(Pair(frame, callback))
            next()
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<Pair<ByteArray, Callback>>()
    private var current: Pair<ByteArray, Callback>? = null
    private var reply = ByteArray(0)
    private val timeout = Runnable { finish("设备无应答", 0, ByteArray(0)) }

    fun call(frame: ByteArray) = Call(frame)

    fun receive(data: ByteArray) {
        val frame = current?.first ?: return
        reply += data
        // The length n sits at bytes 6–7, so nothing can be read before 8 bytes have arrived.
        if (reply.size < 8) return
        val n = u16(reply, 6)
        // A full reply is header, status, n data bytes and checksum: for n = 4 that is 14 bytes,
        // and any bytes past them are ignored.
        if (reply.size < 10 + n) return
        // A read must return exactly the length it asked for; a write reply must carry no data.
        val asked = if (frame[2].toInt() == CommandManager.READ) u16(frame, 6) else 0
        val error = when {
            reply[0] != frame[0] || reply[1] != frame[1] || reply[2] != (frame[2].toInt() or 0x80).toByte()
                    || (3..5).any { reply[it] != frame[it] }
                    || reply[9 + n] != CommandManager.checksum(reply, 9 + n) -> "应答校验失败"
            reply[8].toInt() != 0 -> "设备返回错误：${reply[8]}"
            n != asked -> "应答长度错误"
            else -> null
        }
        finish(error, reply[8].toInt(), reply.copyOfRange(9, 9 + n))
    }

    private fun u16(bytes: ByteArray, at: Int) =
        (bytes[at].toInt() and 0xff) or ((bytes[at + 1].toInt() and 0xff) shl 8)

    private fun next() {
        if (current != null || queue.isEmpty()) return
        val request = queue.removeFirst()
        current = request
        reply = ByteArray(0)
        handler.postDelayed(timeout, TIMEOUT)
        BleManager.getInstance().write(bleDevice, SERVICE_UUID, WRITE_UUID, request.first, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {}

            override fun onWriteFailure(exception: BleException?) {
                finish("写入失败", 0, ByteArray(0))
            }
        })
    }

    private fun finish(error: String?, status: Int, data: ByteArray) {
        val callback = current?.second ?: return
        handler.removeCallbacks(timeout)
        // current is cleared before the callback, so a request enqueued from inside it is sent at
        // once; the next() call after then finds that request in flight.
        current = null
        if (error == null) callback.onResponse(status, data) else callback.onFailure(error)
        next()
    }
}
