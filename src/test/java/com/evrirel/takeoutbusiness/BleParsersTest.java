/*
 * Tests the little-endian reader, three block parsers and MeterSession. Block tests write fields
 * into a zeroed buffer at fixed offsets, check the getters, then show that one byte less leaves
 * the block at its empty values. Session tests feed receive hand-built replies and move
 * Robolectric's main looper forward to fire the timeout.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.clj.fastble.data.BleDevice;
import com.soltavex.support.ble.protocol.meter.bf.BfBatteryInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfControllerInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfIotFunctionInfo;
import com.soltavex.support.ble.protocol.meter.bf.BfMeterCommands;
import com.soltavex.support.ble.protocol.meter.bf.BfMeterInfo;
import com.soltavex.support.ble.protocol.meter.bf.MetterResult;
import com.soltavex.support.ble.rover.CommandManager;
import com.soltavex.support.ble.session.sub.MeterSession;
import com.soltavex.support.ble.utils.BufferConverter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BleParsersTest {

    static ByteBuffer buf(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Text goes in unterminated; the zero-filled bytes after it end it for getAsciiString.
     */
    static void text(ByteBuffer b, int at, String s) {
        b.position(at);
        b.put(s.getBytes());
    }

    @Test
    public void converterWidthsAndSkips() {
        // Trace: fe is 0xfe; 34 12 is 0x1234; f8 56 34 f2 is 0xf23456f8; offset skips 9 9; the 5
        // bytes space, A, B, 0, C are cut at the 0 and trimmed to AB, leaving 7.
        BufferConverter2 c = new BufferConverter2(new byte[]{(byte) 0xfe, 0x34, 0x12, (byte) 0xf8, 0x56, 0x34, (byte) 0xf2, 9, 9, ' ', 'A', 'B', 0, 'C', 7});
        assertEquals(0xfe, c.getU8());
        assertEquals(0x1234, c.getU16());
        assertEquals(0xf23456f8L, c.getU32());
        c.offset(2);
        assertEquals("AB", c.getAsciiString(5));
        assertEquals(7, c.getU8());
    }

    @Test
    public void meterInfo() {
        ByteBuffer b = buf(190);
        text(b, 0, "HW1");
        text(b, 24, "SW2");
        text(b, 72, "SN4");
        text(b, 120, "E7");
        b.position(160);
        // From byte 160: a u16, two u8s, six u16s, a u32 at 176, three u16s and a u32 ending
        // exactly at 190; the -1 at 176 must read back as 4294967295.
        b.putShort((short) 5).put((byte) 2).put((byte) 1).putShort((short) 3).putShort((short) 1).putShort((short) 1000)
                .putShort((short) 25).putShort((short) 300).putShort((short) 150).putInt(-1).putShort((short) 0xff)
                .putShort((short) 30).putShort((short) 1).putInt(600);
        BfMeterInfo m = new BfMeterInfo();
        m.setBuffer(b.array());
        assertEquals("HW1 SW2 SN4 E7", m.getHardVersion() + " " + m.getSoftVersion() + " " + m.getSn() + " " + m.getErrorCode());
        assertArrayEquals(new long[]{5, 2, 1, 3, 1, 1000, 25, 300, 150, 4294967295L, 255, 30, 1, 600}, new long[]{m.getTotalGear(),
                m.getSportModel(), m.getBoostState(), m.getCurrentGear(), m.getLight(), m.getTotalMileage(), m.getSingleMileage(),
                m.getMaxSpeed(), m.getAverageSpeed(), m.getMaintenanceMileage(), m.getAutoShutDown(), m.getMaxAutoShutDown(),
                m.getUnitSwitch(), m.getTotalRideTime()});
        BfMeterInfo short1 = new BfMeterInfo();
        // One byte short of the 190 the fields need, even sn, which is stored well inside the
        // copy, reads empty.
        short1.setBuffer(Arrays.copyOf(b.array(), 189));
        assertEquals("", short1.getSn());
    }

    @Test
    public void controllerInfo() {
        ByteBuffer b = buf(235);
        text(b, 72, "SN9");
        b.position(160);
        // The u16 with value i lands at 160 + 2(i − 1); the stored 10 at 178 and 11 at 180 are
        // expected back as −30 and −29, which is 40 less.
        for (int i = 1; i <= 24; i++) b.putShort((short) i);
        b.put((byte) 1).put((byte) 2).put((byte) 3).putShort((short) 0x1234).put((byte) 5);
        text(b, 214, "G10");
        text(b, 224, "C10");
        b.put(234, (byte) 1);
        BfControllerInfo c = new BfControllerInfo();
        c.setBuffer(b.array());
        assertEquals("SN9 G10 C10", c.getSn() + " " + c.getGearSpeedLimit() + " " + c.getGearCurrentLimit());
        assertArrayEquals(new int[]{1, 9, -30, -29, 17, 18, 24, 1, 3, 0x1234, 5, 1}, new int[]{c.getPower(), c.getVoltage(),
                c.getControllerTemperature(), c.getMotorTemperature(), c.getCurrentGear(), c.getTotalGear(),
                c.getMotorSpeedCurrentGear(), c.getCruiseControl(), c.getBootDefaultGearValue(), c.getMotorStartingAngle(),
                c.getAccelerationSettings(), c.getBuzzerSwitch()});
        // 255 in that slot comes back as 255, not 215: it escapes the offset of 40.
        b.putShort(180, (short) 255);
        c = new BfControllerInfo();
        c.setBuffer(b.array());
        assertEquals(255, c.getMotorTemperature());
        c = new BfControllerInfo();
        // 234 bytes, ending just before the buzzer byte at 234, leave power at 0.
        c.setBuffer(Arrays.copyOf(b.array(), 234));
        assertEquals(0, c.getPower());
    }

    @Test
    public void iotFunctionInfo() {
        ByteBuffer b = buf(92);
        b.putShort((short) 31).putShort((short) 62).put(new byte[]{1, 2, 3, 4, 5, (byte) 0xab}).put((byte) 1);
        b.position(44);
        b.putShort((short) 20).put((byte) 1).put((byte) 2).put((byte) 1).put((byte) 4);
        b.position(53);
        // The int −2 at 58 must read back as the unsigned 4294967294.
        b.put((byte) 3).put((byte) 1).put((byte) 1).put((byte) 1).put((byte) 1).putInt(-2).putInt(8);
        b.position(76);
        b.putShort((short) 60).put(new byte[]{2, 1, 1, 1, 1, 1, 15, 1, 1, 1});
        BfIotFunctionInfo f = new BfIotFunctionInfo();
        f.setBuffer(b.array());
        // The six bytes at 4 come back as uppercase hex.
        assertEquals("0102030405AB", f.getSpeedSenser());
        assertArrayEquals(new long[]{31, 62, 1, 20, 2, 4, 3, 1, 4294967294L, 8, 60, 2, 1, 15, 1, 1}, new long[]{f.getSign(),
                f.getPower(), f.getLockStatus(), f.getBackupPower(), f.getVibrationLevel(), f.getPlayVoice(), f.getVoiceLevel(),
                f.getLowPowerAlarm(), f.getTimestamp(), f.getTimezone(), f.getGpsInterval(), f.getGpsType(), f.getRide_route(),
                f.getSleep_time(), f.getTheft_mode(), f.isMeter()});
        f = new BfIotFunctionInfo();
        f.setBuffer(Arrays.copyOf(b.array(), 91));
        assertEquals(0, f.getPower());
    }

    /** A known meter whose notifications nobody forwards: the session hears only what the test feeds it. */
    static MeterSession silent() {
        return new MeterSession(new BleDevice("C8:FD:19:00:00:02"));
    }

    static byte[] read(int unit, int at, int n) {
        return CommandManager.INSTANCE.getMeterCommands().meterRead(unit, at, n);
    }

    /**
     * Echoes the request's first 6 bytes with the op's high bit set (a read's 1 becomes 0x81),
     * then n, status, data and the xor of the 9 + n bytes before it.
     */
    static byte[] reply(byte[] frame, int status, byte[] data) {
        ByteBuffer b = buf(10 + data.length).put(frame, 0, 6);
        b.put(2, (byte) (frame[2] | 0x80)).putShort((short) data.length).put((byte) status).put(data);
        b.put(CommandManager.INSTANCE.checksum(b.array(), 9 + data.length));
        return b.array();
    }

    static class Result implements MeterSession.Callback {
        String error;
        byte[] data;
        int calls;

        public void onResponse(int status, byte[] d) {
            data = d;
            calls++;
        }

        public void onFailure(String e) {
            error = e;
            calls++;
        }
    }

    /**
     * Before each part the request must still be open, so no part but the last may complete it.
     */
    static Result call(MeterSession s, byte[] frame, byte[]... parts) {
        Result r = new Result();
        s.call(frame).enqueue(r);
        for (byte[] p : parts) {
            assertEquals(0, r.calls);
            s.receive(p);
        }
        return r;
    }

    @Test
    public void sessionReassemblesAndChecksReplies() {
        MeterSession s = silent();
        byte[] f = read(0xa5, 160, 4), ok = reply(f, 0, new byte[]{1, 2, 3, 4});
        // The parts are 5, 7 and 2 bytes: after 5 the header is short, after 12 the n of 4 asks
        // for 14 bytes, and the last 2 finish it.
        Result r = call(s, f, Arrays.copyOf(ok, 5), Arrays.copyOfRange(ok, 5, 12), Arrays.copyOfRange(ok, 12, 14));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, r.data);
        byte[] bad = ok.clone();
        // Index 13 = 9 + 4 is the checksum byte.
        bad[13] ^= 1;
        assertEquals("应答校验失败", call(s, f, bad).error);
        // A reply for address 162 fails the header comparison and so gets the same text as a bad
        // checksum.
        assertEquals("应答校验失败", call(s, f, reply(read(0xa5, 162, 4), 0, new byte[4])).error);
        assertEquals("设备返回错误：1", call(s, f, reply(f, 1, new byte[4])).error);
        // 3 bytes for a 4-byte read pass the header and checksum checks but not the length check.
        assertEquals("应答长度错误", call(s, f, reply(f, 0, new byte[3])).error);
    }

    @Test
    public void sessionTimesOutAndSendsTheNext() {
        MeterSession s = silent();
        byte[] f = read(0x10, 4, 92);
        // Only the first request is sent; the second waits in the queue.
        Result first = call(s, f), second = call(s, f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(first.error);
        // Past the 5000 ms timeout the first request fails, and finish sends the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("设备无应答", first.error);
        // This reply now matches the second request; the first, already ended, is not called
        // again.
        s.receive(reply(f, 0, new byte[92]));
        assertEquals(1, first.calls);
        assertEquals(92, second.data.length);
    }

    @Test
    public void batteryReadAsksTwoPartsAndStopsOnAFailedOne() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MeterSession s = silent();
        MutableLiveData<MetterResult<BfBatteryInfo>> live = new MutableLiveData<>();
        new BfMeterCommands(s).getBatteryInfo(a, live);
        // receive only accepts a reply that echoes the frame sent, so this pins the first request
        // to unit 0xa4, address 0 and 200 bytes, and its success to sending the second request.
        s.receive(reply(read(0xa4, 0, 200), 0, new byte[200]));
        // Address 200 plus 44 bytes ends at 244; status 2 fails this part.
        s.receive(reply(read(0xa4, 200, 44), 2, new byte[44]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备返回错误：2", ShadowToast.getTextOfLatestToast());
        // No part is posted as success: the block result holds only the second part's error.
        assertNull(live.getValue().getSuccess());
        assertEquals("设备返回错误：2", live.getValue().getError());
    }
}
