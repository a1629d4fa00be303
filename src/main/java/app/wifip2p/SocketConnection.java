package app.wifip2p;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import app.printer.core.PrinterService;
import jpos.JposConst;

/**
 * TCP link to the printer: bytes sent go out as they are, and every chunk the printer sends back
 * is put on the data queue by a reader thread. The link's power state goes to the listener.
 */
public class SocketConnection implements OutputChannel {

	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final PrinterService listener;
	private final BlockingQueue<byte[]> dataQueue;
	private Socket socket;
	private OutputStream out;
	/**
	 * volatile because close() sets it on one thread while the reader thread reads it.
	 */
	private volatile boolean closed;

	public SocketConnection(PrinterService listener, BlockingQueue<byte[]> dataQueue) {
		this.listener = listener;
		this.dataQueue = dataQueue;
	}

	public void connect(String host, int port) throws IOException {
		socket = new Socket();
		// Waits at most 5 seconds; a timeout throws and no status is reported.
		socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
		out = socket.getOutputStream();
		final InputStream in = socket.getInputStream();

		Thread reader = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					int count;
					// read returns -1 at end of stream, which ends the loop; a closed socket ends
					// it by exception.
					while ((count = in.read(buffer)) > 0) {
						// A copy, because the next read reuses the buffer; put waits while a
						// bounded queue is full.
						dataQueue.put(Arrays.copyOf(buffer, count));
					}
				} catch (IOException | InterruptedException e) {
					// the link is gone
				}
				// Only a link that drops by itself is reported; close() ends the thread silently.
				if (!closed) {
					listener.handleStatus(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, true);
				}
			}
		}, "printer-socket-reader");
		// A daemon thread never keeps the process alive on its own.
		reader.setDaemon(true);
		reader.start();

		listener.handleStatus(JposConst.JPOS_SUE_POWER_ONLINE, true);
	}

	/**
	 * synchronized so packets from concurrent callers do not interleave; valid only after connect
	 * has set out.
	 */
	public synchronized void send(byte[] data) {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			// the reader thread reports the lost link
		}
	}

	public void close() {
		// Set before closing the socket so the reader, woken by the close, reports nothing.
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
