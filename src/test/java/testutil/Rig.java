/*
 * Sets up, for one test, a printer connection and the JavaPOS services opened on it the way an app
 * gets them: each open registers a fresh logical name in DeviceRegistry and looks the service up
 * through the loader. close() undoes all of this in order: services first, then registry entries,
 * then the printer.
 */
package testutil;

import app.printer.config.DeviceRegistry;
import com.bxl.services.posprinter.PosPrinterService;

import java.util.ArrayList;
import java.util.List;

import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;

import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;

/** A claimed printer on the stand-in and the services opened on it, as an app gets them. */
public class Rig implements AutoCloseable {

    public final StandInPrinter printer;
    public final DeviceRegistry registry = new DeviceRegistry(RuntimeEnvironment.getApplication());
    public final EventLog printerEvents = new EventLog();
    public final String address;
    /**
     * Set only by claimPrinter; null until then.
     */
    public PosPrinterService printerService;
    private final List<String> names = new ArrayList<>();
    /**
     * Newest first, so close() shuts services in reverse order of opening and the printer goes
     * after anything opened later.
     */
    private final List<BaseService> services = new ArrayList<>();

    public Rig() throws Exception {
        this(new StandInPrinter());
    }

    public Rig(StandInPrinter printer) {
        this.printer = printer;
        address = "127.0.0.1:" + printer.getPort();
    }

    /** Opens, claims and enables the printer, and waits for its start-up commands. */
    public PosPrinterService claimPrinter(String product) throws Exception {
        printerService = (PosPrinterService) open(2, product, 1, address, printerEvents);
        printerService.claim(1000);
        printerService.setDeviceEnabled(true);
        // The wait result is ignored; after five seconds the rig goes on.
        printer.await(new byte[] { 0x1D, 0x61, (byte) 0xFF }, 5000);
        return printerService;
    }

    /** Registers an entry and opens its service through the JavaPOS loader. */
    public BaseService open(int category, String product, int bus, String address, EventLog events) throws Exception {
        // Names follow the open count, so the third open registers "device2".
        String name = "device" + names.size();
        names.add(name);
        registry.addEntry(name, category, product, bus, address);
        JposServiceConnection connection = JposServiceLoader.findService(name);
        connection.connect();
        BaseService service = (BaseService) connection.getService();
        service.open(name, events);
        services.add(0, service);
        return service;
    }

    @Override
    public void close() throws Exception {
        for (BaseService service : services) {
            service.close();
        }
        for (String name : names) {
            registry.removeEntry(name);
        }
        printer.close();
    }
}
