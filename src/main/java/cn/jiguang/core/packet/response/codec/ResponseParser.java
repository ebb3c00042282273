package cn.jiguang.core.packet.response.codec;

import cn.jiguang.api.JResponse;
import cn.jiguang.core.packet.response.LoginResponse;
import cn.jiguang.core.packet.response.SidResponse;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads a reply packet, laid out as the requests are (big-endian): a 24-byte header of length
 * (U16, its top bit set when the body is encrypted), version (U8), command (U8), rid (U64), sid
 * (U32) and juid (U64), then the command's body. Strings are U16-length-prefixed bytes.
 */
public final class ResponseParser {
    private ResponseParser() {
    }

    /** The reply in buf, or null when buf holds no whole reply of a known command. */
    public static JResponse parse(byte[] buf) {
        try {
            ByteBuffer in = ByteBuffer.wrap(buf);
            // The top bit is masked off: 0x8018 means a 24-byte packet with an encrypted body.
            int length = in.getShort() & 0x7FFF;
            // A length shorter than the header, or longer than the data received, means an
            // incomplete or broken packet.
            if (length < 24 || length > buf.length) {
                return null;
            }
            // Limiting to the declared length makes any read past it underflow and return null,
            // instead of reading trailing bytes.
            in.limit(length);
            JResponse header = new JResponse(in.get() & 0xFF, in.get() & 0xFF, in.getLong(), in.getInt(),
                    in.getLong());
            switch (header.getCommand()) {
                case 0: {
                    // Read as a signed short, so a code from 32768 up comes out negative.
                    int code = in.getShort();
                    if (code != 0) {
                        return new LoginResponse(header, code, 0L, null, null, null);
                    }
                    // Java evaluates arguments left to right, so the fields are read in wire
                    // order: juid, salt, registration id, device id.
                    return new LoginResponse(header, code, in.getLong(), readString(in), readString(in), readString(in));
                }
                case 1: {
                    int code = in.getShort();
                    if (code != 0) {
                        return new SidResponse(header, code, 0, 0L);
                    }
                    // The second int is masked to unsigned: 0xFFFFFFFF becomes 4294967295.
                    return new SidResponse(header, code, in.getInt(), in.getInt() & 0xFFFFFFFFL);
                }
                default:
                    return null;
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            // A short read anywhere in the packet gives null rather than an exception.
            return null;
        }
    }

    private static String readString(ByteBuffer in) {
        // Masked to unsigned, so strings may be up to 65535 bytes.
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
