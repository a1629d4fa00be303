/*
 * Stand-in for the receipt printer, a device: a TCP server on loopback that records every byte it
 * receives, answers requests with the replies it was told to give (the printer-ID request from the
 * start), and sends automatic status frames or other bytes when asked. It prints nothing.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInPrinter implements Closeable {

    // Four-byte automatic status frames.
    public static final byte[] READY = { 0x10, 0x00, 0x00, 0x0F };
    public static final byte[] COVER_OPEN = { 0x30, 0x00, 0x00, 0x0F };
    public static final byte[] PAPER_EMPTY = { 0x10, 0x00, 0x0C, 0x0F };
    public static final byte[] NEAR_END = { 0x10, 0x00, 0x03, 0x0F };
    public static final byte[] OFFLINE = { 0x18, 0x00, 0x00, 0x0F };
    public static final byte[] DRAWER_OPEN = { 0x14, 0x00, 0x00, 0x0F };

    // GS I 0x42 asks for the manufacturer, which the printer sends as "_" name NUL.
    private static final byte[] PRINTER_ID_REQUEST = { 0x1D, 0x49, 0x42 };
    private static final byte[] PRINTER_ID_REPLY = "_BIXOLON\0".getBytes(StandardCharsets.US_ASCII);

    // A printer answers one job at a time; the pause keeps each reply in a read of its own.
    private static final long REPLY_GAP_MS = 50;

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<Rule> rules = new ArrayList<>();
    private volatile OutputStream out;
    private volatile boolean connected;

    private static final class Rule {
        final byte[] request;
        final byte[] reply;
        int searchFrom;

        Rule(byte[] request, byte[] reply) {
            this.request = request;
            this.reply = reply;
        }
    }

    public StandInPrinter() throws IOException {
        this(0);
    }

    // Port 0 takes any free port.
    public StandInPrinter(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        answer(PRINTER_ID_REQUEST, PRINTER_ID_REPLY);
        Thread thread = new Thread(this::serve, "stand-in-printer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    // From now on, each time the request bytes arrive, the reply is sent back.
    public synchronized void answer(byte[] request, byte[] reply) {
        Rule rule = new Rule(request, reply);
        rule.searchFrom = received.size();
        rules.add(rule);
    }

    public synchronized void send(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    // Waits until the bytes received so far contain the pattern.
    public boolean await(byte[] pattern, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (indexOf(received(), pattern, 0) < 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setTcpNoDelay(true);
                out = socket.getOutputStream();
                connected = true;
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    receive(Arrays.copyOf(buffer, count));
                }
            } catch (IOException e) {
                // the connection or the server is closed; wait for the next connection
            }
            connected = false;
        }
    }

    private synchronized void receive(byte[] data) throws IOException {
        received.write(data);
        byte[] all = received.toByteArray();
        for (Rule rule : rules) {
            int at;
            while ((at = indexOf(all, rule.request, rule.searchFrom)) >= 0) {
                rule.searchFrom = at + rule.request.length;
                send(rule.reply);
                try {
                    Thread.sleep(REPLY_GAP_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // a request that arrives in pieces still starts after this point
            rule.searchFrom = Math.max(rule.searchFrom, all.length - rule.request.length + 1);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
