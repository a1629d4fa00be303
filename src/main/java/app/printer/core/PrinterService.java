/*
 * Base for the cash drawer, MSR, POS printer and smart card services. It maps the JavaPOS getters
 * onto a DeviceState that open creates according to the instance's class. The queues, transport,
 * session, address, bus, command handler and executor are static, so all services loaded by one
 * class loader share them. A printer service must call getExecutor first to create the thread
 * pool. shutdownExecutor stops that pool and empties every shared queue. The call order is
 * setEntry, then open, before any getter, because both productName and the state come from open.
 */
package app.printer.core;

import app.printer.Srp380Printer;
import app.printer.Srp382Printer;
import app.printer.SrpE300Printer;
import app.printer.SrpE302Printer;
import app.printer.SrpF310II;
import app.printer.SrpF312II;
import app.printer.SrpF313II;
import app.printer.PosPrinterBase;
import app.printer.SrpQ300;
import app.printer.SrpQ302Printer;
import app.printer.GenericSppPrinter;
import app.printer.SrpQe300Printer;
import app.printer.SppR210Printer;
import app.printer.SppR215Printer;
import app.printer.SrpQe302Printer;
import app.printer.SppR220Printer;
import app.printer.SrpS300Printer;
import app.printer.SppR300Printer;
import app.printer.Stp103Printer;
import app.printer.SppR310Printer;
import app.printer.SppR318Printer;
import app.printer.SppR400Printer;
import app.printer.SppR410Printer;
import app.printer.SppR418Printer;
import app.printer.Srp275IIIPrinter;
import app.printer.Srp330IIPrinter;
import app.printer.Srp340IIPrinter;
import app.printer.Srp342IIPrinter;
import app.printer.Srp350IIIPrinter;
import app.printer.Srp350plusIIIPrinter;
import app.printer.Srp352IIIPrinter;
import app.printer.Srp352plusIIIPrinter;
import device.cashdrawer.CashDrawer;
import device.cashdrawer.CashDrawerBase;
import device.events.PrinterInputHandler;
import device.events.ResponseReader;
import device.msr.MsrBase;
import device.msr.MsrDevice;
import app.device.smartcard.SmartCardRwBase;
import app.device.smartcard.SmartCardRwReader;
import com.bxl.services.posprinter.PosPrinterService;
import com.bxl.services.posprinter.PosPrinterState;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Base class for the device services.
 */
public abstract class PrinterService implements JposServiceInstance, BaseService {


    /**
     * Static, so one queue of each kind is shared by every service instance, whatever its device
     * type.
     */
    protected static final LinkedBlockingQueue<byte[]> rawBytes = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<PrintPacket> commandQueue = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<PrintPacket> packetQueue = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<JposEvent> eventQueue = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<>();
    protected static final LinkedBlockingQueue<Integer> statusQueue = new LinkedBlockingQueue<>();

    protected static ResponseReader transport;
    protected static PrinterInputHandler printerSession;

    protected static String deviceAddress;
    protected static String deviceBus;

    /**
     * Static and replaced only when createCommandHandler matches a model name. Every service
     * therefore sees the handler built for the most recent matched model.
     */
    private static PosPrinterBase commandHandler;
    private static ThreadPoolExecutor executor;


    private DeviceState state;
    private JposEntry entry;
    private EventCallbacks callbacks;
    private String productName;
    protected int claimTimeout;


    /**
     * Turns a status code into events on the shared event queue. A power-online status is always
     * queued. Any other status is queued only when signal is true and the stored power state is
     * not JPOS_PS_OFF_OFFLINE. If packets are still waiting in that case, an extended ErrorEvent
     * with JPOS_ER_RETRY is also queued. Whatever happens, the status is then stored as the power
     * state.
     */
    public void handleStatus(int status, boolean signal) {
        // Locks on this instance, so it orders calls on the same service. The queues it writes to
        // are shared by all services.
        synchronized (this) {
            try {
                if (status == JposConst.JPOS_SUE_POWER_ONLINE) {
                    eventQueue.put(new StatusUpdateEvent(this, status));
                } else if (signal) {
                    // While the status stored by the previous call equals JPOS_PS_OFF_OFFLINE,
                    // signalled statuses other than power-online queue nothing. Each call still
                    // replaces the stored status, so the next call checks the new one.
                    if (getDeviceState().getPowerState() != JposConst.JPOS_PS_OFF_OFFLINE) {
                        eventQueue.put(new StatusUpdateEvent(this, status));
                        if (!packetQueue.isEmpty()) {
                            eventQueue.put(new ErrorEvent(this, JposConst.JPOS_E_EXTENDED, 2004, 0, JposConst.JPOS_ER_RETRY));
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Put waits only when a queue is full. If it is interrupted, the flag is restored
                // for the caller and the power state below is still updated.
                Thread.currentThread().interrupt();
            }
            // The status is kept as the power state, and the 2004 check above reads it back on
            // the next call.
            getDeviceState().setPowerState(status);
        }
    }

    protected String getDeviceAddress() {
        return deviceAddress;
    }

    protected void setDeviceAddress(String deviceAddress) {
        PrinterService.deviceAddress = deviceAddress;
    }

    /**
     * Picks the first model string found anywhere in modelName, checking in the order written. For
     * example, a name containing SRP-332II gets an Srp330IIPrinter, and SPP-R200II gets the
     * generic handler built with the full name. The state must be a PosPrinterState for the cast
     * to work. A null state passes the cast as null, and a null modelName throws
     * NullPointerException.
     */
    protected void createCommandHandler(String modelName, String address, String port) {
        PosPrinterBase commandHandler;

        if (modelName.indexOf("SPP-R210") >= 0) {
            commandHandler = new SppR210Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R215") >= 0) {
            commandHandler = new SppR215Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R220") >= 0) {
            commandHandler = new SppR220Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R200II") >= 0) {
            commandHandler = new GenericSppPrinter(modelName, (PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R300") >= 0) {
            commandHandler = new SppR300Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R310") >= 0) {
            commandHandler = new SppR310Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R318") >= 0) {
            commandHandler = new SppR318Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R400") >= 0) {
            commandHandler = new SppR400Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R410") >= 0) {
            commandHandler = new SppR410Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SPP-R418") >= 0) {
            commandHandler = new SppR418Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-350III") >= 0) {
            commandHandler = new Srp350IIIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-350plusIII") >= 0) {
            commandHandler = new Srp350plusIIIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-352III") >= 0) {
            commandHandler = new Srp352IIIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-352plusIII") >= 0) {
            commandHandler = new Srp352plusIIIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-380") >= 0) {
            commandHandler = new Srp380Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-382") >= 0) {
            commandHandler = new Srp382Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-Q300") >= 0) {
            commandHandler = new SrpQ300((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-Q302") >= 0) {
            commandHandler = new SrpQ302Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-QE300") >= 0) {
            commandHandler = new SrpQe300Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-QE302") >= 0) {
            commandHandler = new SrpQe302Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-E300") >= 0) {
            commandHandler = new SrpE300Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-E302") >= 0) {
            commandHandler = new SrpE302Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("STP-103III") >= 0) {
            commandHandler = new Stp103Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-F310II") >= 0) {
            commandHandler = new SrpF310II((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-F312II") >= 0) {
            commandHandler = new SrpF312II((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-F313II") >= 0) {
            commandHandler = new SrpF313II((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-275III") >= 0) {
            commandHandler = new Srp275IIIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-S300") >= 0) {
            commandHandler = new SrpS300Printer((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-330II") >= 0) {
            commandHandler = new Srp330IIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-332II") >= 0) {
            commandHandler = new Srp330IIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-340II") >= 0) {
            commandHandler = new Srp340IIPrinter((PosPrinterState) state, address, port);
        } else if (modelName.indexOf("SRP-342II") >= 0) {
            commandHandler = new Srp342IIPrinter((PosPrinterState) state, address, port);
        } else {
            // Unknown model: keep the current handler
            return;
        }
        // Writes the static field, so the new handler replaces the previous one for every service.
        PrinterService.commandHandler = commandHandler;
    }

    protected String getDeviceBus() {
        return deviceBus;
    }

    public JposEntry getEntry() {
        return entry;
    }

    public void setEntry(JposEntry entry) {
        this.entry = entry;
    }

    protected void setDeviceBus(String deviceBus) {
        PrinterService.deviceBus = deviceBus;
    }

    public EventCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Any JposException from release is ignored, so the state always ends up closed.
     */
    @Override
    public void close() {
        try {
            release();
        } catch (JposException e) {
        }
        state.setState(JposConst.JPOS_S_CLOSED);
    }

    @Override
    public void deleteInstance() {
    }

    /**
     * Always throws JPOS_E_ILLEGAL unless a subclass overrides it.
     */
    @Override
    public void directIO(int command, int[] data, Object object) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }

    protected PosPrinterBase getCommandHandler() {
        return commandHandler;
    }

    protected String getProductName() {
        return productName;
    }

    public DeviceState getDeviceState() {
        return state;
    }

    /**
     * Each of these getters delegates to getDeviceState, so calling one before open has created
     * the state throws NullPointerException.
     */
    @Override
    public String getCheckHealthText() {
        return getDeviceState().getCheckHealthText();
    }

    @Override
    public boolean getClaimed() {
        return getDeviceState().isClaimed();
    }

    @Override
    public boolean getDeviceEnabled() {
        return getDeviceState().isDeviceEnabled();
    }

    @Override
    public String getDeviceServiceDescription() {
        return getDeviceState().getDeviceServiceDescription();
    }

    @Override
    public int getDeviceServiceVersion() {
        return getDeviceState().getDeviceServiceVersion();
    }

    @Override
    public boolean getFreezeEvents() {
        return getDeviceState().isFreezeEvents();
    }

    @Override
    public String getPhysicalDeviceDescription() {
        return getDeviceState().getPhysicalDeviceDescription();
    }

    @Override
    public String getPhysicalDeviceName() {
        return getDeviceState().getPhysicalDeviceName();
    }

    @Override
    public int getState() {
        return getDeviceState().getState();
    }

    /**
     * Only a PosPrinterService instance creates the pool. Other services get null until a printer
     * service has created it, and from then on they share that pool. It has four threads and keeps
     * extra tasks in the shared runnableQueue.
     */
    protected ThreadPoolExecutor getExecutor() {
        synchronized (PrinterService.class) {
            if (null == executor && this instanceof PosPrinterService) {
                executor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS, runnableQueue);
            }
            return executor;
        }
    }

    /**
     * A shutdown started here affects every service that uses the shared pool and queues.
     */
    protected void shutdownExecutor() {

        synchronized (PrinterService.class) {
            if (executor != null) {
                try {
                    // Stops new tasks, then waits up to 500 ms for running and queued ones. An
                    // interrupt during that wait is ignored, and the finally block still runs.
                    executor.shutdown();
                    executor.awaitTermination(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                } finally {
                    // Tasks still running after the wait are interrupted through shutdownNow. The
                    // field is then cleared so that the next getExecutor call builds a new pool.
                    if (!executor.isTerminated()) {
                        executor.shutdownNow();
                    }
                    executor = null;
                }
            }
        }
        // The queues are cleared outside the class lock, after the pool is gone, and this drops
        // pending bytes, packets, events and statuses for all services.
        rawBytes.clear();
        commandQueue.clear();
        packetQueue.clear();
        eventQueue.clear();
        runnableQueue.clear();
        statusQueue.clear();
    }

    /**
     * The state object type follows this instance's class. It must be set before setState(2), and
     * before any getter that goes through getDeviceState.
     */
    @Override
    public void open(String logicalName, EventCallbacks eventCallbacks) {

        callbacks = eventCallbacks;

        // Reads the entry, so setEntry must come first. Without an entry this line throws
        // NullPointerException.
        productName = (String) getEntry().getPropertyValue("productName");
        // The instanceof checks run in the order written, and the first match decides the state
        // type. If none match, state keeps its earlier value, and on a fresh instance that is
        // null, so the setState call throws NullPointerException.
        if (this instanceof CashDrawerBase) {
            state = new CashDrawer();
        } else if (this instanceof MsrBase) {
            state = new MsrDevice();
        } else if (this instanceof PosPrinterService) {
            state = new PosPrinterState();
        }  else if (this instanceof SmartCardRwBase) {
            state = new SmartCardRwReader();
        }
        getDeviceState().setState(JposConst.JPOS_S_IDLE);
    }

    @Override
    public void setDeviceEnabled(boolean enabled) throws JposException {
        if (!getClaimed()) {
            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "The application does not have exclusive access to the device.");
        }
        getDeviceState().setDeviceEnabled(enabled);
    }

    @Override
    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
    }
}
