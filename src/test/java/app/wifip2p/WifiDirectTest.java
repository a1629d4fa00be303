/*
 * Runs a printer service over Wi-Fi Direct under Robolectric, with P2pManager standing in for the
 * platform manager so the test controls discovery, the peer list, connect and connection info. A
 * peers-changed broadcast makes the claimed service connect to the peer from its entry. A
 * connection-changed broadcast with a connected network then leads it to open a socket to the
 * printer listening on port 9100. The shadow's static fields are shared between the test and the
 * shadow, so setUp resets them before each test. The tests check status events, the bytes that
 * reach the printer, and that release unregisters and disconnects.
 */
package app.wifip2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.bxl.services.posprinter.PosPrinterService;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jpos.JposConst;
import jpos.POSPrinterConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import standin.StandInPrinter;
import testutil.EventLog;
import testutil.Rig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectTest.P2pManager.class)
public class WifiDirectTest {

    /**
     * The peer the service is opened with; the shadow's peer list never contains it.
     */
    private static final String PEER = "02:11:22:33:44:55";

    /** Robolectric's Wi-Fi P2P manager, with discovery, a peer list and connection info the test sets. */
    @Implements(WifiP2pManager.class)
    public static class P2pManager extends ShadowWifiP2pManager {
        /**
         * A value of zero or more is handed to onFailure as the reason, and any negative value
         * makes discovery succeed.
         */
        static int discoveryFailure;
        /**
         * Holds the config of the last connect so the test can check which device was targeted.
         */
        static WifiP2pConfig connectConfig;
        /**
         * requestConnectionInfo returns this object as it stands; setUp fills in a formed group
         * with a loopback owner.
         */
        static WifiP2pInfo info;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (discoveryFailure >= 0) {
                listener.onFailure(discoveryFailure);
            } else {
                listener.onSuccess();
            }
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            // Always reports one device that differs from PEER, so a connect to PEER cannot have
            // come from this list.
            WifiP2pDevice device = new WifiP2pDevice();
            device.deviceAddress = "02:99:99:99:99:99";
            listener.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(device))));
        }

        @Override
        @Implementation
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            connectConfig = config;
            // Delegating keeps Robolectric's own connect behaviour, including a failure queued
            // with setNextActionFailure.
            super.connect(channel, config, listener);
        }

        @Override
        @Implementation
        protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
            listener.onConnectionInfoAvailable(info);
        }
    }

    private final EventLog events = new EventLog();
    private final Application app = RuntimeEnvironment.getApplication();
    private Rig rig;
    private PosPrinterService service;

    @Before
    public void setUp() throws Exception {
        // BUSY is non-negative, so discovery fails by default; the second test sets -1 to let it
        // succeed.
        P2pManager.discoveryFailure = WifiP2pManager.BUSY;
        P2pManager.connectConfig = null;
        P2pManager.info = new WifiP2pInfo();
        P2pManager.info.groupFormed = true;
        P2pManager.info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        // the connector opens its socket on the printer port of the group owner
        rig = new Rig(new StandInPrinter(9100));
        service = (PosPrinterService) rig.open(2, "SPP-R310", 4, PEER, events);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /**
     * Broadcast receivers run on the main looper, so idling it delivers the intent before this
     * method returns.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void peersChanged() {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    private void groupFormed() {
        // A connected NetworkInfo of the P2P type goes in as the connection-changed extra; the
        // shadow's connection info then supplies the group owner.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));
    }

    @Test
    public void claimDiscoversConnectsAndPrintsThroughTheGroupOwner() throws Exception {
        // Discovery fails with BUSY here, yet the service still reports offline first and keeps
        // reacting to later broadcasts.
        service.claim(3000);
        assertEquals(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, (int) events.awaitStatus(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, 0).get(0));

        peersChanged();
        // The peers-changed broadcast alone triggers connect, and it targets PEER from the opened
        // entry.
        assertEquals(PEER, P2pManager.connectConfig.deviceAddress);
        assertTrue(events.awaitStatus(JposConst.JPOS_SUE_POWER_ONLINE, 1).contains(JposConst.JPOS_SUE_POWER_ONLINE));

        // the group-formed callback leaves the main thread free: the link's online status waits for
        // the service's lock, which another thread holds until the broadcast has returned
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch returned = new CountDownLatch(1);
        AtomicBoolean mainThreadFree = new AtomicBoolean();
        // The holder takes the service's monitor, groupFormed then runs on the main thread, and
        // only afterwards is returned counted down. If the broadcast blocked on that monitor,
        // returned would not fall in time, the await would time out after five seconds, and
        // mainThreadFree would be false.
        Thread holder = new Thread(() -> {
            synchronized (service) {
                held.countDown();
                try {
                    mainThreadFree.set(returned.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                }
            }
        });
        holder.start();
        // Waiting on held makes sure the monitor is taken before the broadcast is sent.
        held.await();
        groupFormed();
        returned.countDown();
        holder.join();
        assertTrue(mainThreadFree.get());
        // initializeDevice switches automatic status back on
        assertTrue(rig.printer.await(new byte[] { 0x1D, 0x61, (byte) 0xFF }, 5000));

        service.setDeviceEnabled(true);
        service.printNormal(POSPrinterConst.PTR_S_RECEIPT, "over Wi-Fi Direct");
        assertTrue(rig.printer.await("over Wi-Fi Direct".getBytes(StandardCharsets.US_ASCII), 5000));

        // After release and a looper idle, no receiver remains registered for peers-changed.
        service.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)).isEmpty());
        // The socket may close after release returns, so the test polls every 10 ms for up to five
        // seconds before asserting.
        long end = System.currentTimeMillis() + 5000;
        while (rig.printer.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(rig.printer.isConnected());
    }

    @Test
    public void aRefusedConnectIsReportedOffline() throws Exception {
        // With -1 discovery succeeds, so the only failure in this test is the connect failure
        // queued next.
        P2pManager.discoveryFailure = -1;
        service.claim(3000);
        ((ShadowWifiP2pManager) Shadow.extract(app.getSystemService(WifiP2pManager.class)))
                .setNextActionFailure(WifiP2pManager.ERROR);

        // The queued ERROR hits the connect this broadcast triggers, so exactly one status,
        // offline, is logged.
        peersChanged();
        assertEquals(Collections.singletonList(JposConst.JPOS_SUE_POWER_OFF_OFFLINE),
                events.awaitStatus(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, 0));

        // the next peer change tries again; a group owner that takes no socket is reported offline
        P2pManager.connectConfig = null;
        // Because connectConfig was cleared first, a non-null value afterwards proves this
        // broadcast issued a new connect.
        peersChanged();
        assertNotNull(P2pManager.connectConfig);
        // Closing the listener on port 9100 means the socket attempted after groupFormed is
        // refused, and the service reports that as offline.
        rig.printer.close();
        groupFormed();
        assertTrue(events.awaitStatus(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, 2).contains(JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
        // what is printed meanwhile is dropped, and the printer starts once a group forms with it
        service.setDeviceEnabled(true);
        // Enabling and printing both return normally while no socket is open.
        service.printNormal(POSPrinterConst.PTR_S_RECEIPT, "dropped");
        // A new listener takes the same port, and try-with-resources closes it. The initialize
        // bytes arriving there show the service reconnected on the next groupFormed alone.
        try (StandInPrinter printer = new StandInPrinter(9100)) {
            groupFormed();
            assertTrue(printer.await(new byte[] { 0x1D, 0x61, (byte) 0xFF }, 5000));
        }
    }
}
