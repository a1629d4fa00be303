package example;

import app.printer.config.DeviceRegistry;
import com.bxl.services.posprinter.PosPrinterService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInPrinter;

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

            final List<JposEvent> events = new CopyOnWriteArrayList<>();
            EventCallbacks callbacks = new EventCallbacks() {
                public void fireDataEvent(DataEvent e) { events.add(e); }
                public void fireDirectIOEvent(DirectIOEvent e) { events.add(e); }
                public void fireErrorEvent(ErrorEvent e) { events.add(e); }
                public void fireOutputCompleteEvent(OutputCompleteEvent e) { events.add(e); }
                public void fireStatusUpdateEvent(StatusUpdateEvent e) { events.add(e); }
                public BaseControl getEventSource() { return null; }
            };

            JposServiceConnection connection = JposServiceLoader.findService("Receipt");
            connection.connect();
            PosPrinterService service = (PosPrinterService) connection.getService();
            service.open("Receipt", callbacks);
            service.claim(1000);
            service.setDeviceEnabled(true);

            int station = POSPrinterConst.PTR_S_RECEIPT;
            service.printNormal(station, ESC + "|cA" + ESC + "|bC" + ESC + "|2CCorner Shop\n" + ESC + "|N");
            service.printNormal(station, "Coffee            2.50\nBagel             1.80\n" + ESC + "|3lF");
            service.printBarCode(station, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 60, 2,
                    POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
            service.cutPaper(90);

            long end = System.currentTimeMillis() + 5000;
            while (countOutputComplete(events) < 4 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            service.close();
            connection.disconnect();
            registry.removeEntry("Receipt");

            System.out.println("Bytes the printer received:");
            StringBuilder hex = new StringBuilder();
            for (byte b : printer.received()) {
                hex.append(String.format("%02X ", b));
            }
            System.out.println(hex.toString().trim());
            System.out.println("Events:");
            for (JposEvent event : events) {
                System.out.println(describe(event));
            }
        }
    }

    private static int countOutputComplete(List<JposEvent> events) {
        int count = 0;
        for (JposEvent event : events) {
            if (event instanceof OutputCompleteEvent) {
                count++;
            }
        }
        return count;
    }

    private static String describe(JposEvent event) {
        if (event instanceof OutputCompleteEvent) {
            return "OutputCompleteEvent output id " + ((OutputCompleteEvent) event).getOutputID();
        }
        if (event instanceof StatusUpdateEvent) {
            int status = ((StatusUpdateEvent) event).getStatus();
            return "StatusUpdateEvent " + status + (status == JposConst.JPOS_SUE_POWER_ONLINE ? " (power online)" : "");
        }
        return event.getClass().getSimpleName();
    }
}
