package com.bxl.services.posprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInPrinter;
import testutil.EventLog;
import testutil.Rig;

@RunWith(RobolectricTestRunner.class)
public class PosPrinterServiceTest {

    private static final int RECEIPT = POSPrinterConst.PTR_S_RECEIPT;
    private static final int ETHERNET = 1;

    private Rig rig;
    private EventLog log;
    private StandInPrinter printer;
    private PosPrinterService service;

    @Before
    public void setUp() throws Exception {
        rig = new Rig();
        log = rig.printerEvents;
        printer = rig.printer;
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    private PosPrinterService open(String product, int bus) throws Exception {
        service = (PosPrinterService) rig.open(2, product, bus, rig.address, log);
        return service;
    }

    private PosPrinterService claimEnabled(String product) throws Exception {
        service = rig.claimPrinter(product);
        return service;
    }

    private void sendStatus(byte[] frame, int expectedStatus) throws Exception {
        int before = log.statuses().size();
        printer.send(frame);
        assertTrue(log.awaitStatus(expectedStatus, before).contains(expectedStatus));
    }

    private boolean receivedText(String text) {
        return new String(printer.received(), StandardCharsets.ISO_8859_1).contains(text);
    }

    @Test
    public void printsTextBarcodeAndCutWithOneOutputCompleteEach() throws Exception {
        claimEnabled("SRP-350III");

        service.printNormal(RECEIPT, "\u001b|bCTotal 4.30\n");
        service.printBarCode(RECEIPT, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 60, 2,
                POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
        service.cutPaper(100);

        List<OutputCompleteEvent> done = log.await(OutputCompleteEvent.class, 3);
        assertEquals(3, done.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, done.get(i).getOutputID());
        }
        assertTrue(receivedText("\u001bE\u0001Total 4.30\n"));
        assertTrue(receivedText("\u001dkC\r4006381333931"));
        assertTrue(receivedText("\u001dV\u0000"));
    }

    @Test
    public void printsTextInTheCharacterSetThatIsSet() throws Exception {
        claimEnabled("SRP-350III");
        Object[][] cases = {
            { 1251, "\u0411\u043e\u0440\u0449", new byte[] { (byte) 0xC1, (byte) 0xEE, (byte) 0xF0, (byte) 0xF9 } },
            { 866, "\u0411\u043e\u0440\u0449", new byte[] { (byte) 0x81, (byte) 0xAE, (byte) 0xE0, (byte) 0xE9 } },
            { 1252, "No\u00ebl \u20ac5", new byte[] { 0x4E, 0x6F, (byte) 0xEB, 0x6C, 0x20, (byte) 0x80, 0x35 } },
        };
        for (Object[] c : cases) {
            service.setCharacterSet((Integer) c[0]);
            assertEquals(c[0], service.getCharacterSet());
            service.printNormal(RECEIPT, (String) c[1]);
            assertTrue("code page " + c[0], printer.await((byte[]) c[2], 5000));
        }
    }

    @Test
    public void statusFramesGiveStatusUpdateEvents() throws Exception {
        claimEnabled("SRP-350III");

        sendStatus(StandInPrinter.PAPER_EMPTY, 24);
        // near end alone: the paper is no longer empty, and nearly so
        sendStatus(StandInPrinter.NEAR_END, 25);
        sendStatus(StandInPrinter.READY, 26);
        sendStatus(StandInPrinter.OFFLINE, 53);
        sendStatus(StandInPrinter.READY, 54);

        assertEquals(Arrays.asList(2001, 24, 26, 25, 26, 53, 54), log.statuses());
        assertTrue(log.of(ErrorEvent.class).isEmpty());

        // a frame that comes a byte at a time
        for (byte b : StandInPrinter.PAPER_EMPTY) {
            printer.send(new byte[] { b });
            Thread.sleep(50);
        }
        assertTrue(log.awaitStatus(24, 7).contains(24));
    }

    @Test
    public void outputWaitsWhileTheCoverIsOpenAndOneErrorIsReported() throws Exception {
        claimEnabled("SRP-350III");
        sendStatus(StandInPrinter.PAPER_EMPTY, 24);
        // the dispatcher marks the printer busy just after it hands on the event
        Thread.sleep(300);

        service.printNormal(RECEIPT, "held");
        // the output reaches the pending queue and stays there
        Thread.sleep(300);
        // the cover opens (and the paper sensor clears) while the output is pending
        sendStatus(StandInPrinter.COVER_OPEN, 11);
        // paper empty again under the open cover: no second ErrorEvent
        sendStatus(new byte[] { 0x30, 0x00, 0x0C, 0x0F }, 24);

        List<ErrorEvent> errors = log.of(ErrorEvent.class);
        assertEquals(1, errors.size());
        assertEquals(201, errors.get(0).getErrorCodeExtended());
        assertFalse(receivedText("held"));

        sendStatus(StandInPrinter.READY, 12);
        assertTrue(printer.await("held".getBytes(StandardCharsets.US_ASCII), 5000));

        // the held job's completion is suppressed, and its id is used up with it
        service.printNormal(RECEIPT, "next");
        assertEquals(2, log.await(OutputCompleteEvent.class, 1).get(0).getOutputID());
    }

    @Test
    public void directIORepliesBecomeDirectIOEvents() throws Exception {
        claimEnabled("SRP-350III");
        byte[] request = { 0x1D, 0x49, 0x43 };
        byte[] reply = { 0x37, 0x45, 0x05, 0x01, 0x00 };
        printer.answer(request, reply);

        // mode 1 hands on the raw reply to the direct IO bytes, not the reply to the print before
        service.printNormal(RECEIPT, "first\n");
        service.directIO(1, null, request);
        DirectIOEvent raw = log.await(DirectIOEvent.class, 1).get(0);
        assertArrayEquals(reply, (byte[]) raw.getObject());
        assertEquals(1, log.await(OutputCompleteEvent.class, 1).get(0).getOutputID());

        // mode 2 takes a framed reply, also one in pieces, and reports its command byte
        byte[] framedRequest = { 0x1D, 0x49, 0x44 };
        service.directIO(2, null, framedRequest);
        assertTrue(printer.await(framedRequest, 5000));
        printer.send(new byte[] { 0x37, 0x45, 0x0C });
        Thread.sleep(150);
        printer.send(new byte[] { 0x32, 0x00 });
        DirectIOEvent framed = log.await(DirectIOEvent.class, 2).get(1);
        assertEquals(12, framed.getData());
        assertEquals(0, service.getDirectIOMode());
    }

    @Test
    public void claimIsRefusedOnABusWithoutALink() throws Exception {
        open("SRP-350III", 0);
        try {
            service.claim(1000);
            fail("Bluetooth has no link here");
        } catch (JposException e) {
            assertFalse(service.getClaimed());
        }
    }

    @Test
    public void printCallsFailWithJposException() throws Exception {
        open("SRP-350III", ETHERNET).claim(1000);
        try {
            service.printNormal(RECEIPT, "too early");
            fail("not enabled");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
        }
        service.setDeviceEnabled(true);
        try {
            service.printBarCode(RECEIPT, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 60, 2, 5,
                    POSPrinterConst.PTR_BC_TEXT_BELOW);
            fail("alignment 5");
        } catch (JposException e) {
            assertEquals("Alignment is invalid or too big", e.getMessage());
        }
        service.close();

        claimEnabled("SRP-275III");
        try {
            service.printBarCode(RECEIPT, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 60, 2,
                    POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
            fail("the impact printer prints no barcodes");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        }
    }
}
