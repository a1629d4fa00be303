/*
 * Exercises the cash drawer and MSR services, which work through a printer claimed on the same
 * address. Each test claims a printer through Rig, scripts the printer's replies with answer()
 * before a claim, opens the drawer or reader through Rig.open, and pushes unsolicited bytes with
 * send(). Drawer and reader events land in one EventLog, while the printer's own events go to
 * rig.printerEvents. The bytes are handled on other threads, so checks either poll with a time
 * limit or sleep briefly.
 */
package com.bxl.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bxl.services.cashdrawer.CashDrawerService;
import com.bxl.services.msr.MSRService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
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
public class DrawerAndMsrServicesTest {

    /**
     * Bus code that Rig.open registers together with a host:port address.
     */
    private static final int ETHERNET = 1;
    // the MSR commands of the printer's reader: status, card status, track mode
    private static final byte[] READER_STATUS = { 0x1B, 0x4D, 0x49 };
    private static final byte[] CARD_STATUS = { 0x08, 0x4D, 0x53, 0x02, 0x00, 0x35 };
    private static final byte[] TRACK_MODE = { 0x1D, 0x49, 0x62 };

    /**
     * One log per test instance, shared by every drawer and reader opened in it; it outlives a
     * replaced Rig, so later counts include events from earlier in the same test.
     */
    private final EventLog events = new EventLog();
    private Rig rig;

    @Before
    public void setUp() throws Exception {
        rig = new Rig();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /**
     * Runs an internal health check and returns its text, which starts with the drawer state.
     */
    private String healthText(CashDrawerService drawer) throws JposException {
        drawer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        return drawer.getCheckHealthText();
    }

    /**
     * Polls the health check every 10 ms for up to five seconds until the text starts with
     * expected, because the drawer state follows status bytes read on another thread; on timeout
     * it still returns the last text, so the caller's assertEquals shows what came instead.
     */
    private String awaitHealthText(CashDrawerService drawer, String expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!healthText(drawer).startsWith(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return drawer.getCheckHealthText();
    }

    @Test
    public void drawerFollowsThePrinterStatusAndOpens() throws Exception {
        rig.claimPrinter("SRP-350III");
        // Category 0 on the printer's own address; the claim below only works because the printer
        // is already claimed there, as the next test checks.
        CashDrawerService drawer = (CashDrawerService) rig.open(0, "CashDrawer", ETHERNET, rig.address, events);
        drawer.claim(1000);
        drawer.setDeviceEnabled(true);

        assertEquals("The drawer is closed.\nInternal HCheck: Complete", healthText(drawer));
        // An unsolicited status frame from the printer changes the drawer state without any call
        // on the drawer.
        rig.printer.send(StandInPrinter.DRAWER_OPEN);
        assertEquals("The drawer is open.\nInternal HCheck: Complete", awaitHealthText(drawer, "The drawer is open."));
        assertTrue(drawer.getDrawerOpened());
        rig.printer.send(StandInPrinter.READY);
        assertEquals("The drawer is closed.\nInternal HCheck: Complete", awaitHealthText(drawer, "The drawer is closed."));

        drawer.openDrawer();
        // openDrawer goes out over the printer's connection; the test waits up to five seconds for
        // these bytes to reach the printer.
        assertTrue(rig.printer.await(new byte[] { 0x1F, 0x53, 0x17 }, 5000));
        drawer.release();
        assertFalse(drawer.getClaimed());
    }

    @Test
    public void drawerClaimNeedsTheClaimedPrinterOnTheSameAddress() throws Exception {
        CashDrawerService early = (CashDrawerService) rig.open(0, "CashDrawer", ETHERNET, rig.address, events);
        // Opened before any printer is claimed, so the claim is refused.
        assertRefused(early);

        rig.claimPrinter("SRP-350III");
        // The printer is claimed now, but on rig.address; a drawer on another address is still
        // refused.
        CashDrawerService elsewhere = (CashDrawerService) rig.open(0, "CashDrawer", ETHERNET, "127.0.0.2:9100", events);
        assertRefused(elsewhere);
    }

    /**
     * Fails unless claim throws, and checks the exact refusal message.
     */
    private static void assertRefused(CashDrawerService drawer) {
        try {
            drawer.claim(1000);
            fail("claimed");
        } catch (JposException e) {
            assertEquals("This device cannot be claimed for exclusive access.", e.getMessage());
        }
    }

    // trackMode: the reader's answer letter, 'E' tracks 1 and 2, 'F' 2 and 3, 'G' 1, 2 and 3
    private MSRService claimMsr(boolean answered, int timeout, char trackMode) throws Exception {
        // With answered false the caller has registered its own replies beforehand, or none at all
        // to make the claim fail.
        if (answered) {
            rig.printer.answer(READER_STATUS, new byte[] { 0x00 });
            // no card: bytes 3 and 4 are '0' '0'
            rig.printer.answer(CARD_STATUS, "7\u0081A00000000".getBytes("ISO-8859-1"));
            // The third byte is the reader's track-mode letter, which the health check later
            // reports as the tracks it obtains.
            rig.printer.answer(TRACK_MODE, new byte[] { 0x37, (byte) 0x80, (byte) trackMode, 0x00 });
        }
        MSRService msr = (MSRService) rig.open(1, "MSR", ETHERNET, rig.address, events);
        // Claim queries the reader with the commands above and waits up to timeout ms for their
        // replies.
        msr.claim(timeout);
        return msr;
    }

    @Test
    public void msrClaimReadsTheReaderAndASwipeGivesADataEventAndTheTracks() throws Exception {
        rig.claimPrinter("SPP-R410");
        MSRService msr = claimMsr(true, 2000, 'E');
        msr.setDeviceEnabled(true);
        msr.checkHealth(JposConst.JPOS_CH_INTERNAL);
        // Mode 'E' from claimMsr shows up here as tracks 1 and 2.
        assertEquals("Internal HCheck: Complete\nObtain track 1 and 2.", msr.getCheckHealthText());

        String track1 = "%B5500005555555559^MOREAU/LEA^3005201000?";
        String track2 = ";5500005555555559=3005201000?";
        byte[] swipe = swipe('C', track1, track2);
        rig.printer.send(swipe);
        // A missing event cannot be awaited, so the swipe gets 300 ms before the check that
        // nothing was fired.
        Thread.sleep(300);
        assertTrue("data events are off", events.of(DataEvent.class).isEmpty());

        msr.setDataEventEnabled(true);
        rig.printer.send(swipe);
        List<DataEvent> data = events.await(DataEvent.class, 1);
        // Track 1 here is 41 characters and track 2 is 29, so the expected status is 41 + 29 * 256
        // = 7465.
        assertEquals(1, data.size());
        // track lengths, track 1 in the lowest byte
        assertEquals(41 | 29 << 8, data.get(0).getStatus());
        // Track 3 stays empty because a mode 'C' frame carries only tracks 1 and 2.
        assertTracks(msr, track1, track2, "");

        // a swipe that comes in two pieces is put together
        byte[] split = swipe('C', "%B4111?", ";4111=25?");
        // The frame is 6 header bytes, 7 + 1 + 9 track bytes and 3 trailer bytes, 26 in all; the
        // first piece holds the header and "%B41", and the rest follows 150 ms later.
        rig.printer.send(Arrays.copyOf(split, 10));
        Thread.sleep(150);
        rig.printer.send(Arrays.copyOfRange(split, 10, split.length));
        // Two in total, since the first swipe's event is still in the log.
        assertEquals(2, events.await(DataEvent.class, 2).size());
        assertTracks(msr, "%B4111?", ";4111=25?", "");
    }

    @Test
    public void aCardInTheReaderAtClaimGivesTheTrackFramesOfLaterSwipes() throws Exception {
        rig.claimPrinter("SPP-R410");
        rig.printer.answer(READER_STATUS, new byte[] { 0x00 });
        // card in and readable ('1' '0'), the reply in a short and a long piece
        rig.printer.answer(CARD_STATUS, "7\u0081A10".getBytes("ISO-8859-1"));
        rig.printer.answer(CARD_STATUS, "000000000000000000".getBytes("ISO-8859-1"));
        // each track's reply: its header, 0x1F, its footer
        for (char t = '1'; t <= '3'; t++) {
            rig.printer.answer(new byte[] { 0x08, 0x4D, 0x53, 0x02, 0x00, 0x34, (byte) t },
                    ("7\u0081" + t + "<T" + t + "<\u001f>T" + t + ">").getBytes("ISO-8859-1"));
        }
        rig.printer.answer(TRACK_MODE, new byte[] { 0x37, (byte) 0x80, 'E', 0x00 });
        // false, because every reply for this claim is set up above; claimMsr would otherwise add
        // its own no-card reply.
        MSRService msr = claimMsr(false, 2000, 'E');
        msr.setDeviceEnabled(true);
        msr.setDataEventEnabled(true);
        // Later swipes come wrapped in the track headers and footers taken from those replies, one
        // line per track; the data must come out without them.
        rig.printer.send("<T1<%B4111?>T1>\r\n<T2<;4111=25?>T2>\r\n".getBytes("US-ASCII"));
        events.await(DataEvent.class, 1);
        assertTracks(msr, "%B4111?", ";4111=25?", "");
    }

    @Test
    public void swipesInTheOtherTrackModesGiveTheirTracks() throws Exception {
        rig.claimPrinter("SPP-R310");
        // Reader mode 'F' pairs with swipe header 'E', tracks 2 and 3, so track 1 stays empty.
        MSRService msr = claimMsr(true, 2000, 'F');
        msr.setDeviceEnabled(true);
        msr.setDataEventEnabled(true);
        rig.printer.send(swipe('E', "4111=25", "011"));
        events.await(DataEvent.class, 1);
        assertTracks(msr, "", "4111=25", "011");

        // A fresh Rig gives a new printer connection so the reader can be claimed again in mode
        // 'G'; the events field is not replaced.
        rig.close();
        rig = new Rig();
        rig.claimPrinter("SPP-R310");
        msr = claimMsr(true, 2000, 'G');
        msr.setDeviceEnabled(true);
        msr.setDataEventEnabled(true);
        rig.printer.send(swipe('F', "B4111", "4111=25", "011"));
        // Index 1, since the first part's event is still in the shared log; lengths 5, 7 and 3
        // give 5 + 7 * 256 + 3 * 65536 = 198405.
        assertEquals(5 | 7 << 8 | 3 << 16, events.await(DataEvent.class, 2).get(1).getStatus());
        assertTracks(msr, "B4111", "4111=25", "011");
    }

    /**
     * Compares the three track buffers as ASCII text; an expected empty string means an empty
     * buffer.
     */
    private static void assertTracks(MSRService msr, String track1, String track2, String track3) throws Exception {
        assertEquals(track1, new String(msr.getTrack1Data(), "US-ASCII"));
        assertEquals(track2, new String(msr.getTrack2Data(), "US-ASCII"));
        assertEquals(track3, new String(msr.getTrack3Data(), "US-ASCII"));
    }

    @Test
    public void tracksUnreadAtClaimLeaveTheRepliesFlowing() throws Exception {
        rig.claimPrinter("SPP-R410");
        rig.printer.answer(READER_STATUS, new byte[] { 0x00 });
        // a card in and readable, but its track reads go unanswered
        rig.printer.answer(CARD_STATUS, "7\u0081A10000000".getBytes("ISO-8859-1"));
        rig.printer.answer(TRACK_MODE, new byte[] { 0x37, (byte) 0x80, 'E', 0x00 });
        // The short 300 ms timeout lets the claim give up on the unanswered track reads, and the
        // test relies on the claim still succeeding because nothing catches an exception here.
        claimMsr(false, 300, 'E');
        // An unrequested track frame arrives, and a print after it must still complete, so the
        // printer's replies keep being read.
        rig.printer.send("<T1<%B4111?>T1>\r\n".getBytes("US-ASCII"));
        rig.printerService.printNormal(POSPrinterConst.PTR_S_RECEIPT, "after\n");
        // The printer's own log, not the one shared by drawer and reader.
        assertEquals(1, rig.printerEvents.await(OutputCompleteEvent.class, 1).size());
    }

    @Test
    public void msrClaimFailsWhenTheReaderDoesNotAnswer() throws Exception {
        rig.claimPrinter("SPP-R310");
        try {
            // No replies are registered, so the reader queries go unanswered for the whole 300 ms.
            claimMsr(false, 300, 'G');
            fail("claimed without replies");
        } catch (JposException e) {
            assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        }
    }

    // the header of the track mode ('C' tracks 1 and 2, 'E' 2 and 3, 'F' 1, 2 and 3), the tracks
    // split by FS, then ETX CR LF
    private static byte[] swipe(char mode, String... tracks) throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[] { 0x02, (byte) mode, 0x31, 0x31, 0x1C, 0x1C });
        // Tracks are joined by 0x1C, so an empty track still leaves its separator.
        frame.write(String.join("\u001c", tracks).getBytes("US-ASCII"));
        frame.write(new byte[] { 0x03, 0x0D, 0x0A });
        return frame.toByteArray();
    }
}
