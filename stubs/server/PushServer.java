package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the push server (a server that commands other machines, not rebuilt here): a TCP
 * listener on 127.0.0.1 that accepts each connection and prints how many bytes it reads. It
 * answers nothing. Usage: java -cp target/classes server.PushServer [PORT], 7000 by default,
 * the first port the push core tries.
 */
public class PushServer implements AutoCloseable {
    private final ServerSocket socket;
    private final AtomicInteger connections = new AtomicInteger();

    private PushServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static PushServer start(int port) throws IOException {
        PushServer server = new PushServer(port);
        Thread accept = new Thread(server::acceptAll, "push-server");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[push server] listening on 127.0.0.1:" + port);
        return server;
    }

    /** How many connections have been accepted. */
    public int connections() {
        return connections.get();
    }

    private void acceptAll() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                System.out.println("[push server] connection " + connections.incrementAndGet() + " from "
                        + client.getRemoteSocketAddress());
                Thread reader = new Thread(() -> read(client), "push-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void read(Socket client) {
        byte[] buffer = new byte[4096];
        try (Socket c = client; InputStream in = c.getInputStream()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                System.out.println("[push server] read " + n + " bytes from " + c.getRemoteSocketAddress());
            }
            System.out.println("[push server] " + c.getRemoteSocketAddress() + " closed");
        } catch (IOException e) {
            System.out.println("[push server] " + e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 7000);
        Thread.currentThread().join();
    }
}
