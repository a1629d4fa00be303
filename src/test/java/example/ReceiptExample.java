/*
 * Runs the JavaPOS flow end to end against a StandInPrinter on a loopback port, then prints what
 * the printer received, as hex, and each event the service fired. The registry entry links the
 * logical name "Receipt" to product, bus and address, and the loader then finds the service under
 * that name. The try-with-resources block closes the printer after everything else.
 */
package example;

import app.printer.config.DeviceRegistry;
import com.bxl.services.posprinter.PosPrinterService;

import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;
import testutil.EventLog;

/**
 * What a JavaPOS control does with the printer service: register the printer, get its service,
 * open, claim, enable, print a receipt, cut, and close. The printer is the stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {

    private static final String ESC = "\u001b";

    @Test
    public void printReceipt() throws Exception {
        try (StandInPrinter printer = new StandInPrinter()) {
            DeviceRegistry registry = new DeviceRegistry(RuntimeEnvironment.getApplication());
            // category 2 is a POS printer, bus 1 is Ethernet
            registry.addEntry("Receipt", 2, "SRP-350III", 1, "127.0.0.1:" + printer.getPort());

            EventLog callbacks = new EventLog();

            JposServiceConnection connection = JposServiceLoader.findService("Receipt");
            connection.connect();
            PosPrinterService service = (PosPrinterService) connection.getService();
            // Events go to callbacks in arrival order, which is the order printed at the end.
            service.open("Receipt", callbacks);
            service.claim(1000);
            service.setDeviceEnabled(true);

            int station = POSPrinterConst.PTR_S_RECEIPT;
            // JavaPOS escape sequences: centre, bold, double width, then back to normal; "|3lF" in
            // the next call feeds three lines.
            service.printNormal(station, ESC + "|cA" + ESC + "|bC" + ESC + "|2CCorner Shop\n" + ESC + "|N");
            service.printNormal(station, "Coffee            2.50\nBagel             1.80\n" + ESC + "|3lF");
            service.printBarCode(station, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 60, 2,
                    POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
            service.cutPaper(90);

            // Four print calls give four OutputCompleteEvents; after five seconds the example goes
            // on with however many came.
            callbacks.await(OutputCompleteEvent.class, 4);
            // Close comes before disconnect, and the registry entry is removed last so the name
            // does not stay registered.
            service.close();
            connection.disconnect();
            registry.removeEntry("Receipt");

            System.out.println("Bytes the printer received:");
            StringBuilder hex = new StringBuilder();
            // Formatting a Byte with %02X gives its unsigned value, so 0x80 prints as 80, not
            // FFFFFF80.
            for (byte b : printer.received()) {
                hex.append(String.format("%02X ", b));
            }
            System.out.println(hex.toString().trim());
            System.out.println("Events:");
            for (JposEvent event : callbacks.events) {
                System.out.println(describe(event));
            }
        }
    }

    private static String describe(JposEvent event) {
        if (event instanceof OutputCompleteEvent) {
            return "OutputCompleteEvent output id " + ((OutputCompleteEvent) event).getOutputID();
        }
        if (event instanceof StatusUpdateEvent) {
            int status = ((StatusUpdateEvent) event).getStatus();
            // Only the power-online code gets a label; other codes print as bare numbers.
            return "StatusUpdateEvent " + status + (status == JposConst.JPOS_SUE_POWER_ONLINE ? " (power online)" : "");
        }
        return event.getClass().getSimpleName();
    }
}
