/*
 * Opens a PosPrinterService with an in-memory entry naming a model. It then checks which command
 * handler class the service picks and the geometry that handler writes into the service's device
 * state. Each open builds a fresh entry and service and keeps the service in a field, so state()
 * reads the most recent one. Model lookup matches by substring, and an unknown name leaves the
 * earlier handler in place. Two handlers are also checked for their text encoding and cut-command
 * mapping.
 */
package app.printer.core;

import app.printer.PrinterCommands;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.printer.*;
import com.bxl.services.posprinter.PosPrinterService;
import com.bxl.services.posprinter.PosPrinterState;
import jpos.config.simple.SimpleEntry;
import org.junit.Test;

public class CommandHandlerTest {

    /**
     * Replaced on every open call; state() reads from whichever service was opened last.
     */
    private PosPrinterService service;

    /**
     * Only productName varies. The bus and location are fixed, and the tests assert nothing about
     * a connection, only the handler and the state that open sets.
     */
    private PosPrinterBase open(String productName) {
        SimpleEntry entry = new SimpleEntry();
        entry.addProperty("productName", productName);
        entry.addProperty("deviceBus", "Ethernet");
        entry.addProperty("address", "127.0.0.1");
        service = new PosPrinterService();
        service.setEntry(entry);
        service.open("printer", null);
        return service.getCommandHandler();
    }

    private PosPrinterState state() {
        return (PosPrinterState) service.getDeviceState();
    }

    @Test
    public void openPicksTheModelHandlerAndSetsItsGeometry() {
        PosPrinterBase handler = open("SPP-R310");
        assertEquals(SppR310Printer.class, handler.getClass());
        // The handler and the service share one state object, so the geometry the handler sets is
        // what the service reports.
        assertSame(state(), handler.getState());
        assertEquals(576, state().getLineWidth());
        assertEquals("48,64,64", state().getLineCharsList());
        assertEquals("576,2400", state().getMaxImageSize());
    }

    @Test
    public void everyProductNamePicksItsModelAndGeometry() {
        // Columns are product name, expected handler class, line width, line chars list and max
        // image size. Wherever a max image size is given, its first value equals the line width,
        // for example 576 gives "576,…". The second value is 2400 in the first ten rows and 1662
        // after them. One row has no max image size and only two line-char counts, and one handler
        // class serves two names.
        Object[][] table = {
            {"SPP-R210", SppR210Printer.class, 384, "32,42,42", "384,2400"},
            {"SPP-R215", SppR215Printer.class, 384, "32,42,42", "384,2400"},
            {"SPP-R220", SppR220Printer.class, 384, "32,42,42", "384,2400"},
            {"SPP-R200II", GenericSppPrinter.class, 384, "32,42,42", "384,2400"},
            {"SPP-R300", SppR300Printer.class, 576, "48,64,64", "576,2400"},
            {"SPP-R310", SppR310Printer.class, 576, "48,64,64", "576,2400"},
            {"SPP-R318", SppR318Printer.class, 576, "48,64,64", "576,2400"},
            {"SPP-R400", SppR400Printer.class, 832, "69,92,92", "832,2400"},
            {"SPP-R410", SppR410Printer.class, 832, "69,92,92", "832,2400"},
            {"SPP-R418", SppR418Printer.class, 832, "69,92,92", "832,2400"},
            {"SRP-350III", Srp350IIIPrinter.class, 512, "42,56,56", "512,1662"},
            {"SRP-350plusIII", Srp350plusIIIPrinter.class, 512, "42,56,56", "512,1662"},
            {"SRP-352III", Srp352IIIPrinter.class, 576, "48,64,64", "576,1662"},
            {"SRP-352plusIII", Srp352plusIIIPrinter.class, 576, "48,64,64", "576,1662"},
            {"SRP-380", Srp380Printer.class, 512, "42,56,56", "512,1662"},
            {"SRP-382", Srp382Printer.class, 576, "48,64,64", "576,1662"},
            {"SRP-Q300", SrpQ300.class, 512, "42,56,56", "512,1662"},
            {"SRP-Q302", SrpQ302Printer.class, 576, "48,64,64", "576,1662"},
            {"SRP-QE300", SrpQe300Printer.class, 512, "42,56,56", "512,1662"},
            {"SRP-QE302", SrpQe302Printer.class, 576, "48,64,64", "576,1662"},
            {"SRP-E300", SrpE300Printer.class, 512, "42,56,56", "512,1662"},
            {"SRP-E302", SrpE302Printer.class, 576, "48,64,64", "576,1662"},
            {"STP-103III", Stp103Printer.class, 384, "32,42,42", "384,1662"},
            {"SRP-F310II", SrpF310II.class, 512, "42,56,56", "512,1662"},
            {"SRP-F312II", SrpF312II.class, 576, "48,64,64", "576,1662"},
            {"SRP-F313II", SrpF313II.class, 576, "48,64,64", "576,1662"},
            {"SRP-275III", Srp275IIIPrinter.class, 400, "33,44", ""},
            {"SRP-S300", SrpS300Printer.class, 512, "42,56,56", "512,1662"},
            {"SRP-330II", Srp330IIPrinter.class, 512, "42,56,56", "512,1662"},
            {"SRP-332II", Srp330IIPrinter.class, 512, "42,56,56", "512,1662"},
            {"SRP-340II", Srp340IIPrinter.class, 512, "42,56,56", "512,1662"},
            {"SRP-342II", Srp342IIPrinter.class, 576, "48,64,64", "576,1662"},
        };
        for (Object[] row : table) {
            String name = (String) row[0];
            // The name is the assertion message, so a failure names its row. Reopening for each
            // row also points state() at the new service.
            assertEquals(name, row[1], open(name).getClass());
            assertEquals(name, row[2], state().getLineWidth());
            assertEquals(name, row[3], state().getLineCharsList());
            assertEquals(name, row[4], state().getMaxImageSize());
            // only the two-colour impact model reports colour capability 3
            assertEquals(name, name.equals("SRP-275III") ? 3 : 1, state().getCapRecColor());
        }
    }

    @Test
    public void nameMatchesBySubstringAndTheFirstBranchWins() {
        // The name only has to contain the model string, so the words around it do not stop the
        // match.
        assertEquals(Srp380Printer.class, open("Receipt SRP-380 Printer").getClass());
        // SPP-R210 is tested before SRP-380
        assertEquals(SppR210Printer.class, open("SRP-380/SPP-R210").getClass());
    }

    @Test
    public void unknownNameKeepsThePreviousHandler() {
        // Each open builds a new service, so getting back the very object from the previous open
        // shows two things: the handler is held beyond a single service instance, and an unknown
        // name does not replace it.
        PosPrinterBase known = open("SRP-Q302");
        assertSame(known, open("XYZ-999"));
    }

    @Test
    public void srp380EncodingSelectsTheTextBytes() {
        // The cast works only because this model's handler implements EncodingPrinter; setEncoding
        // changes what buildTextBytes returns for the same string.
        EncodingPrinter handler = (EncodingPrinter) open("SRP-380");
        handler.setEncoding(1);
        // Encodings 1 and 2 give different two-byte forms of the same character, and encoding 3
        // makes buildTextBytes return null instead of bytes.
        assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xA9}, handler.buildTextBytes("\u00e9"));
        handler.setEncoding(2);
        assertArrayEquals(new byte[] {0x00, (byte) 0xE9}, handler.buildTextBytes("\u00e9"));
        handler.setEncoding(3);
        assertNull(handler.buildTextBytes("\u00e9"));
    }

    @Test
    public void srp275IIIMapsOnlyTheTwoCutCodes() {
        // Only codes 90 and 100 map to the shared cut commands; a neighbour such as 91 and an
        // unrelated code such as 0 both give null.
        PosPrinterBase handler = open("SRP-275III");
        assertArrayEquals(PrinterCommands.partialCutCommand, handler.getCommandFor(90));
        assertArrayEquals(PrinterCommands.fullCutCommand, handler.getCommandFor(100));
        assertNull(handler.getCommandFor(0));
        assertNull(handler.getCommandFor(91));
    }
}
