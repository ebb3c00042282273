package cn.jiguang.api.utils;

import java.nio.ByteBuffer;

/**
 * Writes a packet in network byte order into a buffer of fixed capacity.
 */
public class OutputDataUtil {
    private final ByteBuffer buffer;

    public OutputDataUtil(int capacity) {
        // ByteBuffer is big-endian by default, which is network byte order; writing past the
        // capacity throws BufferOverflowException.
        buffer = ByteBuffer.allocate(capacity);
    }

    public void writeU8(int value) {
        buffer.put((byte) value);
    }

    public void writeU16(int value) {
        buffer.putShort((short) value);
    }

    public void writeU32(long value) {
        // Only the low 32 bits are written; for example, 0x100000001 goes out as 1.
        buffer.putInt((int) value);
    }

    public void writeU64(long value) {
        buffer.putLong(value);
    }

    /** Writes the array's length as U16, then its bytes. */
    public void writeByteArrayincludeLength(byte[] bytes) {
        // The length is cut to 16 bits, so the array must stay within 65535 bytes.
        writeU16(bytes.length);
        buffer.put(bytes);
    }

    /** Overwrites the two bytes at pos, for example the packet length once it is known. */
    public void writeU16At(int value, int pos) {
        // An absolute put, so the write position does not move.
        buffer.putShort(pos, (short) value);
    }

    public int current() {
        return buffer.position();
    }

    public byte[] toByteArray() {
        // Only the bytes written so far are returned, not the whole capacity.
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }
}
