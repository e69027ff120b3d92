package com.clj.fastble.data;

/**
 * Stand-in for FastBle's BleDevice: a connected device known by its MAC.
 */
public class BleDevice {

    private final String mac;

    public BleDevice(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
