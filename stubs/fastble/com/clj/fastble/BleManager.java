/*
 * connect and notify fill two per-MAC callback maps that write and disconnect read; a meter's
 * replies reach a callback only once notify has been called for that MAC.
 */
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.soltavex.stub.meter.MeterDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FastBle's BleManager: connects to the simulated meters of stubs/meter by MAC (only
 * with the Bluetooth adapter on) and carries frames to and from them in 20-byte packets; callbacks
 * are posted to the main thread.
 */
public class BleManager {

    private static final BleManager instance = new BleManager();

    private final Map<String, BleGattCallback> connections = new HashMap<>();
    private final Map<String, BleNotifyCallback> notifies = new HashMap<>();

    public static BleManager getInstance() {
        return instance;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BleDevice device = new BleDevice(mac);
        post(() -> {
            callback.onStartConnect();
            if (!isBlueEnable()) {
                callback.onConnectFail(device, new BleException(101, "Bluetooth is off"));
            } else if (MeterDevice.find(mac) == null) {
                callback.onConnectFail(device, new BleException(100, "device not found: " + mac));
            } else {
                connections.put(mac, callback);
                callback.onConnectSuccess(device, null, 0);
            }
        });
        // Returns null in this stub, where FastBle returns the BluetoothGatt it opens.
        return null;
    }

    /**
     * Both UUIDs are ignored here, as in write; FastBle uses them to find the service and
     * characteristic.
     */
    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        notifies.put(device.getMac(), callback);
        post(callback::onNotifySuccess);
    }

    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        MeterDevice meter = MeterDevice.find(device.getMac());
        int total = (data.length + 19) / 20;
        for (int i = 0; i < total; i++) {
            int current = i + 1;
            byte[] packet = Arrays.copyOfRange(data, i * 20, Math.min(data.length, i * 20 + 20));
            post(() -> {
                callback.onWriteSuccess(current, total, packet);
                byte[] reply = meter.receive(packet);
                BleNotifyCallback notify = notifies.get(device.getMac());
                for (int at = 0; reply != null && notify != null && at < reply.length; at += 20) {
                    byte[] part = Arrays.copyOfRange(reply, at, Math.min(reply.length, at + 20));
                    post(() -> notify.onCharacteristicChanged(part));
                }
            });
        }
    }

    public void disconnect(BleDevice device) {
        notifies.remove(device.getMac());
        BleGattCallback callback = connections.remove(device.getMac());
        if (callback != null) {
            post(() -> callback.onDisConnected(true, device, null, 0));
        }
    }
}
