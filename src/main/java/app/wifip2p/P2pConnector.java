/*
 * Links to a printer over Wi-Fi Direct and then forwards printer bytes through a socket. Starting
 * registers a broadcast receiver and begins peer discovery; each peer change requests the peer
 * list, and a non-empty list starts a connect to the stored target address. While that is in
 * progress, the connecting flag keeps further peer changes from starting another connect. Once the
 * system reports the link connected, the group info leads to a socket to the group owner, followed
 * by device initialization under an optional timeout. Online and offline states go to the event
 * queue or the listener, and stopping unregisters the receiver, removes the group and ends the
 * executor.
 */
package app.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.bxl.services.posprinter.PosPrinterService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.printer.core.PrinterService;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;

public class P2pConnector implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener, OutputChannel {

	private final PrinterService listener;
	private final BlockingQueue<byte[]> dataQueue;
	private final BlockingQueue<JposEvent> eventQueue;
	private final WifiP2pManager manager;
	private final WifiP2pManager.Channel channel;
	private final Context context;
	private String targetAddress;
	private int port;
	private int timeoutMs;
	private WifiP2pDevice thisDevice;
	private ExecutorService executor;
	private final List<WifiP2pDevice> peers;
	/**
	 * True from the moment a connect is requested until that request fails or socket setup
	 * finishes, whether it succeeds or not.
	 */
	private final AtomicBoolean connecting;
	/**
	 * Assigned only after the socket connect succeeds, and cleared when the group is removed;
	 * while it is null, sent bytes are dropped.
	 */
	private SocketConnection connection;

	public P2pConnector(Context context, PrinterService listener, BlockingQueue<byte[]> dataQueue,
						BlockingQueue<JposEvent> eventQueue) {
		this.peers = new ArrayList<WifiP2pDevice>();
		this.connecting = new AtomicBoolean();
		this.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
		this.channel = this.manager.initialize(context, context.getMainLooper(), null);
		this.context = context;
		this.listener = listener;
		this.dataQueue = dataQueue;
		this.eventQueue = eventQueue;
	}

	/**
	 * Registered without a handler, so it runs on the main thread, the same looper the channel
	 * delivers its callbacks on.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				// the state is read but not acted on
				intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				if (P2pConnector.this.manager != null && !connecting.get()) {
					P2pConnector.this.manager.requestPeers(P2pConnector.this.channel, P2pConnector.this);
				}
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				if (P2pConnector.this.manager != null) {
					NetworkInfo networkInfo = intent.getParcelableExtra(
							WifiP2pManager.EXTRA_NETWORK_INFO);
					// A connected link asks for the group info, which arrives in
					// onConnectionInfoAvailable; a lost link forgets the known peers.
					if (networkInfo.isConnected()) {
						P2pConnector.this.manager.requestConnectionInfo(P2pConnector.this.channel,
								P2pConnector.this);
					} else {
						P2pConnector.this.peers.clear();
					}
				}
			} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
				thisDevice = intent.getParcelableExtra(
						WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			}
		}
	};

	public void stop() {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// Ignore since it might not be registered
		}
		// The socket is closed once the group removal is answered, whether it succeeded or not.
		manager.removeGroup(channel, new WifiP2pManager.ActionListener() {

			public void onFailure(int reason) {
				// disconnecting anyway
				onSuccess();
			}

			public void onSuccess() {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			}
		});
		if (executor != null) {
			executor.shutdownNow();
			try {
				// Waits in 100 ms steps until every task, including a pending initialization, has
				// ended; an interrupt only cuts the wait short, and the executor is cleared either
				// way.
				while (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
					// wait until the executor has terminated
				}
			} catch (InterruptedException e) {
				// stop waiting
			}
			executor = null;
		}
	}

	// uses target address to start
	public void start(String targetAddress, int port, int timeoutMs) {
		// These values must be set before discovery, because the peer and connection callbacks
		// read them later.
		this.targetAddress = targetAddress;
		this.port = port;
		this.timeoutMs = timeoutMs;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		context.registerReceiver(receiver, filter);

		manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {

			public void onSuccess() {
			}

			public void onFailure(int reasonCode) {
				try {
					// A failed discovery is reported as the printer going offline, and no retry is
					// made.
					eventQueue.put(new StatusUpdateEvent(listener, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// send the data through to the printer
	public void send(byte[] data) {
		// Bytes sent before the socket is up, or after it is closed, are dropped.
		if (connection != null) {
			connection.send(data);
		}
	}

	// second stage - once connection has been set up and accepted
	public void onConnectionInfoAvailable(final WifiP2pInfo info) {
		// Info without a formed group is ignored, and no connection is attempted.
		if (info.groupFormed) {
			// A group formed again replaces the previous link and its pending initialization.
			if (this.connection != null) {
				this.connection.close();
			}
			if (this.executor != null) {
				this.executor.shutdownNow();
			}
			final SocketConnection connection = new SocketConnection(listener, dataQueue);
			final ExecutorService executor = Executors.newCachedThreadPool();
			this.executor = executor;
			// The socket connect and the wait for initialization run on the executor, off the main
			// looper that delivers this callback; the initialization runs on a second thread.
			executor.execute(new Runnable() {
				public void run() {
					try {
						// The socket always goes to the group owner on the stored port, whichever
						// side owns the group.
						connection.connect(info.groupOwnerAddress.getHostAddress(), port);
						// Only a connected link takes the printer's bytes.
						P2pConnector.this.connection = connection;
						// Run on a separate thread so that the timeout can be applied
						Callable<Void> task = new Callable<Void>() {
							public Void call() throws JposException {
								((PosPrinterService) listener).initializeDevice();
								return null;
							}
						};
						// A positive timeout bounds the wait, so with 5000 a slow initialization
						// fails after five seconds and the link is closed; zero or a negative
						// value waits without a limit.
						if (timeoutMs > 0) {
							executor.submit(task).get(timeoutMs, TimeUnit.MILLISECONDS);
						} else {
							executor.submit(task).get();
						}
					} catch (InterruptedException | ExecutionException | IOException | TimeoutException
							| RejectedExecutionException e) {
						// The link is unusable: it is closed and the printer reported offline.
						connection.close();
						listener.handleStatus(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, true);
					} finally {
						// Clearing the flag lets a later peer change start a fresh connect
						// attempt.
						connecting.set(false);
					}
				}
			});
		}
	}

	public void onPeersAvailable(WifiP2pDeviceList peerList) {
		// The list is replaced on each report; an empty list starts no connect.
		peers.clear();
		peers.addAll(peerList.getDeviceList());
		if (peers.size() != 0) {
			connecting.set(true);
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = targetAddress;
			// The keypad method is used for the WPS setup.
			config.wps.setup = WpsInfo.KEYPAD;
			manager.connect(channel, config, new WifiP2pManager.ActionListener() {

				public void onSuccess() {
					try {
						// Online is reported as soon as the connect request is accepted, before
						// any socket exists.
						eventQueue.put(new StatusUpdateEvent(listener, JposConst.JPOS_SUE_POWER_ONLINE));
					} catch (InterruptedException e) {
					}
				}

				public void onFailure(int reason) {
					// A later peer change may try again.
					connecting.set(false);
					try {
						eventQueue.put(new StatusUpdateEvent(listener, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
