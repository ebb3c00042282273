package cn.jiguang.api.utils;

/**
 * Fills fixed slots of a packet buffer.
 */
public final class ProtocolUtil {
    private ProtocolUtil() {
    }

    /** Copies the string's bytes into buf at offset; the caller keeps it within its slot. */
    public static void fillStringData(byte[] buf, String s, int offset) {
        // getBytes uses the default charset; a string longer than the room left in buf throws
        // ArrayIndexOutOfBoundsException.
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, buf, offset, bytes.length);
    }

    /** Writes v into the four bytes at offset, most significant first. */
    public static void fillIntData(byte[] buf, int v, int offset) {
        // For example, 0x01020304 gives the bytes 01 02 03 04.
        buf[offset] = (byte) (v >>> 24);
        buf[offset + 1] = (byte) (v >>> 16);
        buf[offset + 2] = (byte) (v >>> 8);
        buf[offset + 3] = (byte) v;
    }
}
