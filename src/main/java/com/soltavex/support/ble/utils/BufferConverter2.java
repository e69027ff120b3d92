/*
 * A sequential reader: each getter consumes its width at one shared cursor, and offset skips bytes
 * without reading them.
 */
package com.soltavex.support.ble.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a byte array in sequence, little-endian like BufferBuilder; every read moves the cursor.
 */
public class BufferConverter2 {

    private final byte[] buffer;
    private int position = 0;

    public BufferConverter2(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getU8() {
        return buffer[position++] & 0xff;
    }

    public int getU16() {
        // Java evaluates the left getU8 first, so it supplies the low byte: 34 12 gives 0x1234.
        return getU8() | getU8() << 8;
    }

    public long getU32() {
        // The cast widens the high half before the shift, so f8 56 34 f2 gives a positive
        // 0xf23456f8.
        return getU16() | (long) getU16() << 16;
    }

    public byte[] getBytes(int length) {
        byte[] bytes = Arrays.copyOfRange(buffer, position, position + length);
        position += length;
        return bytes;
    }

    /**
     * Fixed-width text, cut at the first 0 byte.
     */
    public String getAsciiString(int length) {
        String text = new String(getBytes(length), StandardCharsets.US_ASCII);
        int end = text.indexOf(0);
        return (end < 0 ? text : text.substring(0, end)).trim();
    }

    public void offset(int length) {
        position += length;
    }
}
