/*
 * Runs a UnifiedPOS printer over a socket or a Wi-Fi Direct link. open builds the command handler
 * from the product name and the split address. claim opens the channel and starts four tasks on
 * the executor from getExecutor: ResponseReader, EventDispatcher, PrinterWorker and QueueTransfer,
 * wired together by the shared queues. Print, drawer and direct IO calls only turn their input
 * into bytes and put a PrintPacket on commandQueue. Most calls throw JPOS_E_DISABLED until the
 * device is enabled, and release stops the tasks and drops the channel.
 */
package com.bxl.services.posprinter;

import android.graphics.Bitmap;

import app.printer.core.PrintPacket;
import app.printer.core.PrinterService;
import app.wifip2p.OutputChannel;
import app.wifip2p.P2pConnector;
import app.wifip2p.SocketConnection;
import device.events.EventDispatcher;
import device.events.PrinterWorker;
import device.events.QueueTransfer;
import device.events.ResponseReader;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import jpos.JavaPOSContext;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.services.EventCallbacks;

/**
 * POS printer service. Claim links to the printer on the entry's bus and starts the shared
 * threads; each print call queues the handler's bytes under a new output id, which comes back in
 * an OutputCompleteEvent once the printer answers the printer-ID request sent after it.
 */
public class PosPrinterService extends PrinterService {

    /**
     * Used when the address names no port, and on any bus other than Ethernet and Wi-Fi;
     * splitAddress returns it as text, and claim parses it back.
     */
    private static final int DEFAULT_PORT = 9100;
    // threshold in percent for the dithered bitmap forms
    private static final int THRESHOLD = 50;
    // GS a n: automatic status back for drawer, online, error and paper sensor changes
    private static final byte[] AUTO_STATUS_ON = { 0x1D, 0x61, (byte) 0xFF };

    /**
     * Volatile, so a mode set through setDirectIOMode on one thread is seen by any thread that
     * reads it; directIO itself takes its mode from its command argument.
     */
    private volatile int directIOMode;
    /**
     * Last output id handed out. print pre-increments it, so the first print is id 1; a build that
     * throws or returns null uses no id.
     */
    private int outputID;
    /**
     * Set only for the Ethernet and Wi-Fi buses, and only after connect succeeds; release closes
     * it.
     */
    private SocketConnection connection;
    /**
     * Non-null only after a Wi-Fi Direct claim; claim and release test it to choose the connector
     * path over the socket path.
     */
    private P2pConnector p2pConnector;

    @Override
    public void open(String logicalName, EventCallbacks eventCallbacks) {
        // Runs before splitAddress, which reads the entry through getEntry.
        super.open(logicalName, eventCallbacks);
        String[] address = splitAddress();
        // The handler gets host and port as strings: "host:9101" on Ethernet gives "host" and
        // "9101", while a Wi-Fi Direct address gives the whole address and "9100".
        createCommandHandler(getProductName(), address[0], address[1]);
    }

    @Override
    public void claim(int timeout) throws JposException {
        // A second claim without a release fails here, before any channel or thread is created.
        if (getClaimed()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
        }
        String deviceBus = (String) getEntry().getPropertyValue("deviceBus");
        String[] address = splitAddress();
        int port = Integer.parseInt(address[1]);
        OutputChannel channel;

        if ("Ethernet".equals(deviceBus) || "Wi-Fi".equals(deviceBus)) {
            connection = new SocketConnection(this, rawBytes);
            try {
                // If connect fails, connection is reset to null and the claimed flag was never
                // set, so no socket is left open.
                connection.connect(address[0], port);
            } catch (IOException e) {
                connection = null;
                throw new JposException(JposConst.JPOS_E_NOHARDWARE, "The printer cannot be reached.", e);
            }
            channel = connection;
        } else if ("Wi-Fi Direct".equals(deviceBus)) {
            // No link is opened here; the connector is started at the end of claim, after the
            // tasks run.
            p2pConnector = new P2pConnector(JavaPOSContext.getInstance().getContext(), this, rawBytes, eventQueue);
            channel = p2pConnector;
        } else {
            // Any other value, null included, fails before bus, address or tasks are set.
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device bus is not supported: " + deviceBus);
        }

        // The drawer, MSR and SCR claims compare their entry's bus and address with these.
        setDeviceBus(deviceBus);
        setDeviceAddress((String) getEntry().getPropertyValue("address"));

        // The reader is kept in transport; it shares rawBytes with the channel and is given
        // eventQueue, statusQueue and packetQueue.
        transport = new ResponseReader(this, rawBytes, eventQueue, statusQueue, packetQueue);
        // All four tasks start before the claimed flag is set and before initializeDevice queues
        // anything.
        ThreadPoolExecutor executor = getExecutor();
        executor.execute(transport);
        executor.execute(new EventDispatcher(eventQueue));
        executor.execute(new PrinterWorker(getCommandHandler(), packetQueue, eventQueue, statusQueue, channel, this));
        executor.execute(new QueueTransfer(commandQueue, packetQueue));

        getDeviceState().setClaimed(true);
        getDeviceState().setPowerState(JposConst.JPOS_PS_ONLINE);

        // Over Wi-Fi Direct the connector initializes the device once its socket is open.
        if (p2pConnector != null) {
            // timeout reaches only the Wi-Fi Direct connector; the socket connect above takes
            // none.
            p2pConnector.start(address[0], port, timeout);
        } else {
            initializeDevice();
        }
    }

    /**
     * Sends the handler's init command and turns automatic status reporting and printer-ID
     * checking on.
     */
    public void initializeDevice() throws JposException {
        // A null init command means only the status command is queued.
        byte[] init = getCommandHandler().getInitCommand();
        try {
            if (init != null) {
                // Id -1 keeps setup packets out of the outputID sequence, as the drawer kick does.
                commandQueue.put(new PrintPacket(-1, init));
            }
            commandQueue.put(new PrintPacket(-1, AUTO_STATUS_ON));
        } catch (InterruptedException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
        }
        ((PosPrinterState) getDeviceState()).setPrinterIdEnabled(true);
    }

    @Override
    public void release() throws JposException {
        // The flags go down first, then the connector, the executor and finally the socket are
        // stopped in that order.
        if (!getClaimed()) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The application does not have exclusive access to the device.");
        }
        setDeviceEnabled(false);
        getDeviceState().setClaimed(false);
        getDeviceState().setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);

        if (p2pConnector != null) {
            p2pConnector.stop();
            p2pConnector = null;
        }
        shutdownExecutor();
        if (connection != null) {
            connection.close();
            connection = null;
        }
        // Undoes the bus and address claim recorded for the other devices' checks.
        setDeviceBus(null);
        setDeviceAddress(null);
    }

    @Override
    public void checkHealth(int level) throws JposException {
        // Reads cached status flags rather than querying the printer; only JPOS_CH_INTERNAL is
        // accepted.
        checkEnabled();
        if (level != JposConst.JPOS_CH_INTERNAL) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified health check level is not supported by the UnifiedPOS Service.");
        }
        PosPrinterState state = (PosPrinterState) getDeviceState();
        // Paper near-empty and device error are not consulted, so they still report Complete.
        if (state.isOffline() || state.isCoverOpen() || state.isPaperEmpty()) {
            state.setCheckHealthText("Internal HCheck: The printer is not ready.");
        } else {
            state.setCheckHealthText("Internal HCheck: Complete");
        }
    }

    public void printNormal(int station, final String data) throws JposException {
        // The bytes are built inside print, so a build failure becomes a JposException and takes
        // no output id.
        print(() -> getCommandHandler().buildTextBytes(data));
    }

    public void printBarCode(int station, final String data, final int symbology, final int height, final int width,
                             final int alignment, final int textPosition) throws JposException {
        print(() -> getCommandHandler().buildBarcodeImage(data, symbology, height, width, alignment, textPosition));
    }

    public void printBitmap(int station, final String fileName, final int width, final int alignment) throws JposException {
        print(() -> getCommandHandler().buildDitheredImageFile(fileName, width, alignment, THRESHOLD, 0));
    }

    public void printBitmap(int station, final Bitmap bitmap, final int width, final int alignment) throws JposException {
        print(() -> getCommandHandler().buildDitheredBitmapCommand(bitmap, width, alignment, THRESHOLD, 0));
    }

    public void printBitmap(int station, final String fileName, final int width, final int alignment,
                            final POSPrinter.BitmapOptions options) throws JposException {
        // This builder takes alignment before width, the reverse of the dithered forms above.
        print(() -> getCommandHandler().buildImageWithOptions(fileName, alignment, width, options));
    }

    public void cutPaper(final int percentage) throws JposException {
        // A null from the handler fails the call as unsupported.
        print(() -> getCommandHandler().getCommandFor(percentage));
    }

    /**
     * Sends the byte[] object to the printer; the command is the direct IO mode in which the
     * reader takes the printer's reply (0 none, 1 the raw reply, 2 a framed reply, 3 a fixed
     * reply that is only consumed).
     */
    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        checkEnabled();
        // instanceof is false for null, so a null object fails here too.
        if (!(object instanceof byte[])) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid parameter");
        }
        try {
            // This constructor takes the bytes first and the mode second; no output id is
            // assigned.
            commandQueue.put(new PrintPacket((byte[]) object, command));
        } catch (InterruptedException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
        }
    }

    public int getDirectIOMode() {
        return directIOMode;
    }

    public void setDirectIOMode(int directIOMode) {
        this.directIOMode = directIOMode;
    }

    public int getOutputID() {
        return outputID;
    }

    // the code page printNormal encodes its text in
    public int getCharacterSet() {
        return ((PosPrinterState) getDeviceState()).getCharacterSet();
    }

    public void setCharacterSet(int characterSet) {
        ((PosPrinterState) getDeviceState()).setCharacterSet(characterSet);
    }

    /**
     * Used by checkHealth, directIO and print; openDrawer repeats the same test.
     */
    private void checkEnabled() throws JposException {
        if (!getDeviceEnabled()) {
            throw new JposException(JposConst.JPOS_E_DISABLED, "The device is not enabled.");
        }
    }

    // A handler that cannot build the output returns null, and bad arguments throw
    // IllegalArgumentException; both fail the call.
    private synchronized void print(Callable<byte[]> build) throws JposException {
        // Build and queue run under the instance lock, so two threads never share an id or queue
        // ids out of order.
        checkEnabled();
        byte[] output;
        try {
            output = build.call();
        } catch (IllegalArgumentException e) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage());
        } catch (Exception e) {
            // Checked exceptions from the builder become JPOS_E_FAILURE with the cause attached,
            // while IllegalArgumentException keeps only its message.
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage(), e);
        }
        if (output == null) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "This function is not supported by the printer.");
        }
        try {
            // The id is incremented before put, so an interrupted put still consumes one.
            commandQueue.put(new PrintPacket(++outputID, output));
        } catch (InterruptedException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
        }
    }

    // "host:port" on the TCP buses; any other address is kept whole, and the port is 9100
    private String[] splitAddress() {
        String deviceBus = (String) getEntry().getPropertyValue("deviceBus");
        String address = (String) getEntry().getPropertyValue("address");
        // lastIndexOf takes the final colon, and colon > 0 rejects a leading one, so ":9101" stays
        // whole with port 9100.
        int colon = address.lastIndexOf(':');
        if (("Ethernet".equals(deviceBus) || "Wi-Fi".equals(deviceBus)) && colon > 0) {
            return new String[] { address.substring(0, colon), address.substring(colon + 1) };
        }
        // Also reached for a TCP address with no colon, and for every Wi-Fi Direct address.
        return new String[] { address, String.valueOf(DEFAULT_PORT) };
    }
}
