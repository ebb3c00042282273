package cn.jiguang.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push connection: one plain TCP socket for each handle. Results: 0 done, -991 no
 * connection for the handle, -1 an I/O error or a closed connection, -2 a receive that timed
 * out; RecvPush answers the number of bytes received.
 */
public final class Protocol {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int LOG_TIMEOUT_SECONDS = 30;
    /**
     * Concurrent, because a service round and onDestroy can reach the same handle from different
     * threads.
     */
    private static final Map<Long, Socket> SOCKETS = new ConcurrentHashMap<>();

    private Protocol() {
    }

    /** Connects the handle to host:port, closing its earlier connection. */
    public static int InitPush(long handle, String host, int port) {
        // Closing first means a handle never holds two sockets. A failed connect leaves the handle
        // with none.
        Close(handle);
        Socket socket = new Socket();
        try {
            // The connect waits at most 10 s. A port outside 0-65535 throws
            // IllegalArgumentException, which is caught below.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // The socket is stored only once it is connected.
            SOCKETS.put(handle, socket);
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly(socket);
            return -1;
        }
    }

    public static int SendData(long handle, byte[] data, int flags) {
        Socket socket = SOCKETS.get(handle);
        if (socket == null) {
            return -991;
        }
        try {
            OutputStream out = socket.getOutputStream();
            // A failed write leaves the socket in the map until Close or the next InitPush removes
            // it.
            out.write(data);
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Waits up to timeoutSeconds for bytes and reads what came into buf. */
    public static int RecvPush(long handle, byte[] buf, int timeoutSeconds) {
        Socket socket = SOCKETS.get(handle);
        if (socket == null) {
            return -991;
        }
        try {
            // The timeout is given in seconds: 30 becomes 30000 ms, and 0 waits without limit.
            socket.setSoTimeout(timeoutSeconds * 1000);
            InputStream in = socket.getInputStream();
            // One read answers whatever bytes have arrived, up to buf.length, not necessarily a
            // whole message.
            int read = in.read(buf);
            // End of stream counts as a closed connection.
            return read > 0 ? read : -1;
        } catch (SocketTimeoutException e) {
            return -2;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Sends data and reads the reply into recvBuf. */
    public static int LogPush(long handle, byte[] recvBuf, byte[] data, int flags) {
        int sent = SendData(handle, data, flags);
        if (sent != 0) {
            return sent;
        }
        int read = RecvPush(handle, recvBuf, LOG_TIMEOUT_SECONDS);
        // The byte count folds to 0, so callers see only "done" or an error code.
        return read > 0 ? 0 : read;
    }

    public static void Close(long handle) {
        // The socket is removed before closing, so a second Close of the same handle does nothing.
        Socket socket = SOCKETS.remove(handle);
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
