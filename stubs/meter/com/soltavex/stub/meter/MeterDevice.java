package com.soltavex.stub.meter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the BLE meter: one byte array per unit; a read frame gets the slice asked for, a
 * write frame stores its bytes at its address (frames as in CommandManager and MeterSession).
 * Devices and starting values come from devices.txt (system property meter.devices).
 */
public class MeterDevice {

    private static Map<String, MeterDevice> devices;

    private final Map<Integer, byte[]> units = new HashMap<>();
    private byte[] input = new byte[0];

    private MeterDevice() {
        // IOT: 4 bytes before the 92-byte function table; the other sizes as BfMeterConfig
        units.put(0x10, new byte[96]);
        units.put(0xa1, new byte[243]);
        units.put(0xa2, new byte[97]);
        units.put(0xa3, new byte[235]);
        units.put(0xa4, new byte[244]);
        units.put(0xa5, new byte[190]);
    }

    public static synchronized MeterDevice find(String mac) {
        if (devices == null) {
            load(System.getProperty("meter.devices", "stubs/meter/devices.txt"));
        }
        return devices.get(mac);
    }

    /**
     * Lines: "device MAC" starts a device; "unit address u8|u16|u32|text value" sets its bytes.
     * Value lines before the first device apply to every device.
     */
    private static void load(String path) {
        devices = new HashMap<>();
        List<String[]> common = new ArrayList<>();
        MeterDevice device = null;
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+", 4);
                if (f[0].isEmpty()) {
                    continue;
                }
                if (f[0].equals("device")) {
                    device = new MeterDevice();
                    devices.put(f[1], device);
                    for (String[] c : common) {
                        device.set(c);
                    }
                } else if (device == null) {
                    common.add(f);
                } else {
                    device.set(f);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void set(String[] f) {
        byte[] value = f[2].equals("text") ? f[3].getBytes(StandardCharsets.US_ASCII)
                : le(Long.parseLong(f[3]), Integer.parseInt(f[2].substring(1)) / 8);
        System.arraycopy(value, 0, units.get(Integer.decode(f[0])), Integer.decode(f[1]), value.length);
    }

    private static byte[] le(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> 8 * i);
        }
        return bytes;
    }

    private static int u16(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8;
    }

    private static byte xor(byte[] bytes, int size) {
        byte x = 0;
        for (int i = 0; i < size; i++) {
            x ^= bytes[i];
        }
        return x;
    }

    /**
     * Takes one received packet; returns the reply once a whole frame has arrived, else null.
     */
    public synchronized byte[] receive(byte[] packet) {
        byte[] in = Arrays.copyOf(input, input.length + packet.length);
        System.arraycopy(packet, 0, in, input.length, packet.length);
        input = in;
        if (in.length < 8) {
            return null;
        }
        int op = in[2], address = u16(in, 4), length = u16(in, 6), size = 9 + (op == 2 ? length : 0);
        if (in.length < size) {
            return null;
        }
        input = new byte[0];
        byte[] unit = units.get(in[3] & 0xff);
        byte[] data = new byte[0];
        boolean ok = (op == 1 || op == 2) && unit != null && address + length <= unit.length
                && in[size - 1] == xor(in, size - 1);
        if (ok && op == 1) {
            data = Arrays.copyOfRange(unit, address, address + length);
        } else if (ok) {
            System.arraycopy(in, 8, unit, address, length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(in, 0, 2);
        out.write(op | 0x80);
        out.write(in, 3, 3);
        out.write(le(data.length, 2), 0, 2);
        out.write(ok ? 0 : 1);
        out.write(data, 0, data.length);
        byte[] reply = out.toByteArray();
        out.write(xor(reply, reply.length));
        return out.toByteArray();
    }
}
