/*
 * Drives a smart card reader service through the test rig against a scripted printer. It checks
 * the health text, one APDU exchange through directIO, the error messages for bad replies and bad
 * commands, and the power-off sent on release. setUp registers the canned replies for the open and
 * power-off commands before opening, then claims and enables the service, so every test starts
 * with an enabled reader. tearDown closes the rig.
 */
package app.device.smartcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bxl.services.smartcardrw.SmartCardRWService;

import jpos.JposConst;
import jpos.JposException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.EventLog;
import testutil.Rig;

@RunWith(RobolectricTestRunner.class)
public class SmartCardRWServiceTest {

    // the card reader's commands: open, status, power off, and the frame an APDU goes in
    private static final byte[] OPEN = { 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x08 };
    private static final byte[] STATUS = { 0x1F, 0x53, 0x17 };
    private static final byte[] POWER_OFF = { 0x1F, 0x1F, 0x67, 0x43, 0x52 };
    private static final byte[] APDU = { 0x00, (byte) 0xA4, 0x04, 0x00 };
    private static final byte[] APDU_FRAME = { 0x1F, 0x1F, 0x6B, 0x03, 0x04, 0x00, 0x00, (byte) 0xA4, 0x04, 0x00 };
    /**
     * One reply serves both the open and the power-off command in setUp.
     */
    private static final byte[] OK = { 0x02, (byte) 0x80, 0x01, 0x00, (byte) 0xFF };

    private Rig rig;
    private SmartCardRWService scr;

    @Before
    public void setUp() throws Exception {
        rig = new Rig();
        rig.claimPrinter("SPP-R210");
        rig.printer.answer(OPEN, OK);
        rig.printer.answer(POWER_OFF, OK);
        scr = (SmartCardRWService) rig.open(3, "SmartCardRW", 1, rig.address, new EventLog());
        scr.claim(1000);
        scr.setDeviceEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /**
     * Sets reply as the printer's answer to the framed APDU, then runs directIO command 0 with the
     * bare APDU. directIO replaces data[0] with the response bytes and sets length[0] to their
     * count, and the assertion ties the two together. The array is returned so callers can read
     * the response.
     */
    private byte[][] exchange(byte[] reply) throws JposException {
        rig.printer.answer(APDU_FRAME, reply);
        byte[][] data = { APDU };
        int[] length = new int[1];
        scr.directIO(0, length, data);
        assertEquals(data[0].length, length[0]);
        return data;
    }

    @Test
    public void claimedReaderReportsItsCardAndExchangesAnApdu() throws Exception {
        // The status reply is registered before checkHealth so the internal check has something to
        // read. The expected text shows the report joins its lines with a newline.
        rig.printer.answer(STATUS, new byte[] { 0x02, (byte) 0x80, 0x02, 0x00, 0x09, (byte) 0xFF });
        scr.checkHealth(JposConst.JPOS_CH_INTERNAL);
        assertEquals("Power supply = 5V\nCard inserted", scr.getCheckHealthText());

        // Only part of the framed reply comes back in data[0], as the next assertion shows.
        byte[][] data = exchange(new byte[] { 0x02, (byte) 0x80, 0x03, 0x00, (byte) 0x90, 0x00, (byte) 0xFF });
        assertArrayEquals(new byte[] { (byte) 0x90, 0x00 }, data[0]);

        // Releasing the claimed reader sends the power-off command; await allows up to five
        // seconds for it to arrive.
        scr.release();
        assertTrue(rig.printer.await(POWER_OFF, 5000));
    }

    @Test
    public void directIOFailures() throws Exception {
        try {
            // A well-framed reply with the status the fail message calls 254 becomes a
            // JposException carrying the card message.
            exchange(new byte[] { 0x02, (byte) 0x80, 0x01, (byte) 0xFE, (byte) 0xFF });
            fail("status 254");
        } catch (JposException e) {
            assertEquals("The card is not present or it is mute.", e.getMessage());
        }
        // a reply the reader does not frame never comes off the wire, so it is queued here
        scr.getResponseQueue().put(new byte[] { 0x02, 0x00, 0x01, 0x00, (byte) 0xFF });
        // The malformed reply is already queued when directIO runs, so it is waiting when the
        // service reads its responses.
        try {
            scr.directIO(0, new int[1], new byte[][] { APDU });
            fail("malformed reply");
        } catch (JposException e) {
            assertEquals("The response of SCR/W is invalid", e.getMessage());
        }
        // Command code 1 is rejected with its own message, separate from the reply errors above.
        try {
            scr.directIO(1, new int[1], new byte[][] { APDU });
            fail("command 1");
        } catch (JposException e) {
            assertEquals("Command is invalid", e.getMessage());
        }
    }
}
