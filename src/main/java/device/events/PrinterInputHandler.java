/*
 * Turns bytes read from a receipt printer port into JavaPOS events on a shared queue.
 * handleResponse is the entry point: a pending direct-IO mode claims the buffer, a completion
 * notice with a fixed marker text pairs with the next queued job id to report output complete, and
 * other input goes to dispatchInput as magnetic stripe data. dispatchInput uses splitTracks for
 * marker-wrapped hex tracks or matchFrame for plain frames, hands the tracks to the reader's state
 * and may queue a DataEvent. parseStatusBytes is called separately with a status packet and
 * updates printer, cover, paper and drawer state. It also sets the outputPending and errorReported
 * flags that handleResponse and later packets read.
 */
package device.events;

import com.bxl.services.posprinter.PosPrinterState;
import com.bxl.services.posprinter.PosPrinterService;
import app.printer.PrinterCommands;
import app.codec.TripleDesDecryptor;
import app.printer.core.PrintPacket;
import device.cashdrawer.CashDrawer;
import device.cashdrawer.CashDrawerBase;
import device.msr.MsrBase;
import device.msr.MsrDevice;
import app.util.bytes.ByteArrays;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

import jpos.JposConst;
import jpos.MSRConst;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * Parses raw printer port responses, emitting status and data events to the
 * event queue.
 */
public class PrinterInputHandler {

    private final PosPrinterService printer;
    private final BlockingQueue<JposEvent> eventQueue;
    /**
     * Job ids in submission order; each completion notice consumes exactly one, blocking until one
     * is available.
     */
    private final BlockingQueue<Integer> jobIds;
    /**
     * Only its emptiness is read here: a status fault raised while it holds jobs marks the running
     * output as interrupted.
     */
    private final BlockingQueue<PrintPacket> pendingJobs;

    /**
     * Optional; when null, drawer bits in status packets are ignored.
     */
    private CashDrawerBase drawerPort;
    /**
     * Optional; when null, dispatchInput drops all input without clearing the buffer.
     */
    private MsrBase msrPort;
    /**
     * Receives four-byte replies of one fixed shape recognised in dispatchInput.
     */
    private BlockingQueue<byte[]> rawResponses;
    /**
     * Sequence number for DirectIOEvents only, incremented after each one is queued.
     */
    private int eventSeq;
    /**
     * Set when an ErrorEvent is queued and cleared only by an exact ready status, so at most one
     * ErrorEvent goes out between ready packets.
     */
    private boolean errorReported = false;
    /**
     * Set by a status fault while jobs are pending and cleared by the next completion notice in
     * handleResponse.
     */
    private boolean outputPending = false;

    public PrinterInputHandler(PosPrinterService printer,
                               BlockingQueue<JposEvent> eventQueue,
                               BlockingQueue<Integer> jobIds,
                               BlockingQueue<PrintPacket> pendingJobs) {
        // The queues are kept by reference, so items the caller adds later are seen here.
        this.printer = printer;
        this.eventQueue = eventQueue;
        this.jobIds = jobIds;
        this.pendingJobs = pendingJobs;
    }

    /**
     * Cuts data into up to three tracks, each enclosed by that track's start and end markers,
     * searching forward from the end of the previous match. Always returns three arrays, with
     * empty ones for tracks not found, or null when the track mode is unsupported or no track was
     * found.
     */
    private byte[][] splitTracks(int trackMode, byte[] data) {
        int count;
        int trackIndex;

        // trackMode selects how many tracks are expected and which track comes first
        switch (trackMode) {
            case MSRConst.MSR_TR_1:
                count = 1;
                trackIndex = 0;
                break;
            case MSRConst.MSR_TR_2:
                count = 1;
                trackIndex = 1;
                break;
            case MSRConst.MSR_TR_1_2:
                count = 2;
                trackIndex = 0;
                break;
            case MSRConst.MSR_TR_3:
                count = 1;
                trackIndex = 2;
                break;
            case MSRConst.MSR_TR_2_3:
                count = 2;
                trackIndex = 1;
                break;
            case MSRConst.MSR_TR_1_2_3:
                count = 3;
                trackIndex = 0;
                break;
            default:
                return null;
        }

        // Each track goes into the slot of its own number, so with track mode 6 track 2 lands in
        // slot 1 and track 3 in slot 2.
        byte[][] tracks = new byte[3][];
        // offset moves past each matched end marker, so a later track is only searched after the
        // previous one.
        int offset = 0;
        boolean found = false;
        for (int i = 0; i < count; i++) {
            byte[] start;
            byte[] end;
            switch (trackIndex) {
                case 0:
                    start = PrinterCommands.msrEncryptedTrack1Start;
                    end = PrinterCommands.msrEncryptedTrack1End;
                    break;
                case 1:
                    start = PrinterCommands.msrEncryptedTrack2Start;
                    end = PrinterCommands.msrEncryptedTrack2End;
                    break;
                case 2:
                    start = PrinterCommands.msrEncryptedTrack3Start;
                    end = PrinterCommands.msrEncryptedTrack3End;
                    break;
                default:
                    start = null;
                    end = null;
                    break;
            }
            // Markers are taken in ascending track order, starting at the first track the track mode
            // selects; track mode 6 starts at track 2 and then takes track 3.
            trackIndex++;

            // A missing start marker skips only this track: its slot stays null and the next track
            // is searched from the same offset.
            int startIndex = ByteArrays.indexOfBytes(data, offset, data.length, start);
            if (startIndex < 0) {
                continue;
            }

            // A missing end marker stops the loop, so later tracks are not searched, while tracks
            // already cut are kept.
            int endIndex = ByteArrays.indexOfBytes(data, end.length + startIndex, data.length, end);
            if (endIndex < 0) {
                break;
            }

            // trackIndex has already been advanced, so trackIndex - 1 is the slot of the track
            // just matched. The copy starts just after the start marker, e.g. a 3-byte start
            // marker at index 5 makes the track begin at index 8 and run up to the end marker.
            tracks[trackIndex - 1] = ByteArrays.copyRange(data, startIndex + start.length, endIndex);
            offset = endIndex + end.length;
            found = true;
        }

        // Null slots, from tracks the mode leaves out or whose start marker was missing, become
        // empty arrays so callers can read lengths without null checks.
        for (int i = 0; i < tracks.length; ++i) {
            if (tracks[i] == null) {
                tracks[i] = new byte[0];
            }
        }

        // found is set by any one track, so a partial match still returns all three arrays.
        return found ? tracks : null;
    }

    /**
     * Checks a plain frame, which is a mode-specific header, then the track data, then the
     * frame end. Tracks inside the frame are split on byte 28. Returns three arrays, empty for
     * tracks the track mode leaves out, or null on any header, end or separator mismatch.
     */
    private byte[][] matchFrame(int trackMode, byte[] data) {
        byte[][] tracks;
        int separatorIndex;
        int trackStart;
        int nextSeparator;
        switch (trackMode) {
            case MSRConst.MSR_TR_1:
                // The header must sit at index 0 and the frame end must be the last bytes; nothing
                // is searched, so any leading or trailing bytes make the match fail.
                if (!ByteArrays.contentEquals(PrinterCommands.msrTrack1Header,
                        ByteArrays.copyRange(data, 0, PrinterCommands.msrTrack1Header.length))
                        || !ByteArrays.contentEquals(PrinterCommands.msrFrameEnd,
                        ByteArrays.copyRange(data, data.length - PrinterCommands.msrFrameEnd.length, data.length))) {
                    return null;
                }
                tracks = new byte[3][];
                // The track is everything between header and frame end, e.g. 40 bytes with a
                // 3-byte header and a 2-byte frame end give a 35-byte track.
                tracks[0] = new byte[data.length - PrinterCommands.msrTrack1Header.length
                        - PrinterCommands.msrFrameEnd.length];
                System.arraycopy(data, PrinterCommands.msrTrack1Header.length, tracks[0], 0, tracks[0].length);
                tracks[1] = new byte[0];
                tracks[2] = new byte[0];
                break;
            case MSRConst.MSR_TR_2:
                if (!ByteArrays.contentEquals(PrinterCommands.msrTrack2Header,
                        ByteArrays.copyRange(data, 0, PrinterCommands.msrTrack2Header.length))
                        || !ByteArrays.contentEquals(PrinterCommands.msrFrameEnd,
                        ByteArrays.copyRange(data, data.length - PrinterCommands.msrFrameEnd.length, data.length))) {
                    return null;
                }
                tracks = new byte[3][];
                tracks[0] = new byte[0];
                tracks[1] = new byte[data.length - PrinterCommands.msrTrack2Header.length
                        - PrinterCommands.msrFrameEnd.length];
                System.arraycopy(data, PrinterCommands.msrTrack1Header.length, tracks[1], 0, tracks[1].length);
                tracks[2] = new byte[0];
                break;
            case MSRConst.MSR_TR_1_2:
                if (!ByteArrays.contentEquals(PrinterCommands.msrTrack12Header,
                        ByteArrays.copyRange(data, 0, PrinterCommands.msrTrack12Header.length))
                        || !ByteArrays.contentEquals(PrinterCommands.msrFrameEnd,
                        ByteArrays.copyRange(data, data.length - PrinterCommands.msrFrameEnd.length, data.length))) {
                    return null;
                }
                // Only the first byte 28 after the header is used; a later byte 28 stays inside
                // track 2.
                separatorIndex = ByteArrays.indexOfByte(data, PrinterCommands.msrTrack12Header.length,
                        data.length - PrinterCommands.msrFrameEnd.length, (byte) 28);
                if (separatorIndex < 0) {
                    return null;
                }
                tracks = new byte[3][];
                // With a 3-byte header, a 2-byte frame end, 20 bytes of data and the separator at
                // 9, track 1 is bytes 3 to 8 (6 bytes) and track 2 is bytes 10 to 17 (8 bytes).
                tracks[0] = new byte[separatorIndex - PrinterCommands.msrTrack12Header.length];
                System.arraycopy(data, PrinterCommands.msrTrack12Header.length, tracks[0], 0, tracks[0].length);
                // The second track starts one past the separator, so the byte 28 is not part of it.
                tracks[1] = new byte[data.length - PrinterCommands.msrFrameEnd.length - separatorIndex - 1];
                System.arraycopy(data, separatorIndex + 1, tracks[1], 0, tracks[1].length);
                tracks[2] = new byte[0];
                break;
            case MSRConst.MSR_TR_3:
                if (!ByteArrays.contentEquals(PrinterCommands.msrTrack3Header,
                        ByteArrays.copyRange(data, 0, PrinterCommands.msrTrack3Header.length))
                        || !ByteArrays.contentEquals(PrinterCommands.msrFrameEnd,
                        ByteArrays.copyRange(data, data.length - PrinterCommands.msrFrameEnd.length, data.length))) {
                    return null;
                }
                // Track 3 alone fills slot 2, with slots 0 and 1 left empty.
                tracks = new byte[][]{new byte[0], new byte[0],
                        new byte[data.length - PrinterCommands.msrTrack3Header.length
                                - PrinterCommands.msrFrameEnd.length]};
                System.arraycopy(data, PrinterCommands.msrTrack3Header.length, tracks[2], 0, tracks[2].length);
                break;
            case MSRConst.MSR_TR_2_3:
                if (!ByteArrays.contentEquals(PrinterCommands.msrTrack23Header,
                        ByteArrays.copyRange(data, 0, PrinterCommands.msrTrack23Header.length))
                        || !ByteArrays.contentEquals(PrinterCommands.msrFrameEnd,
                        ByteArrays.copyRange(data, data.length - PrinterCommands.msrFrameEnd.length, data.length))) {
                    return null;
                }
                // Same split as the two-track case, but the two parts go to slots 1 and 2.
                separatorIndex = ByteArrays.indexOfByte(data, PrinterCommands.msrTrack23Header.length,
                        data.length - PrinterCommands.msrFrameEnd.length, (byte) 28);
                if (separatorIndex < 0) {
                    return null;
                }
                tracks = new byte[3][];
                tracks[0] = new byte[0];
                tracks[1] = new byte[separatorIndex - PrinterCommands.msrTrack23Header.length];
                System.arraycopy(data, PrinterCommands.msrTrack23Header.length, tracks[1], 0, tracks[1].length);
                tracks[2] = new byte[data.length - PrinterCommands.msrFrameEnd.length - separatorIndex - 1];
                System.arraycopy(data, separatorIndex + 1, tracks[2], 0, tracks[2].length);
                break;
            case MSRConst.MSR_TR_1_2_3:
                if (!ByteArrays.contentEquals(PrinterCommands.msrTrack123Header,
                        ByteArrays.copyRange(data, 0, PrinterCommands.msrTrack123Header.length))
                        || !ByteArrays.contentEquals(PrinterCommands.msrFrameEnd,
                        ByteArrays.copyRange(data, data.length - PrinterCommands.msrFrameEnd.length, data.length))) {
                    return null;
                }
                separatorIndex = ByteArrays.indexOfByte(data, PrinterCommands.msrTrack123Header.length,
                        data.length - PrinterCommands.msrFrameEnd.length, (byte) 28);
                if (separatorIndex < 0) {
                    return null;
                }
                tracks = new byte[3][];
                tracks[0] = new byte[separatorIndex - PrinterCommands.msrTrack123Header.length];
                System.arraycopy(data, PrinterCommands.msrTrack123Header.length, tracks[0], 0, tracks[0].length);

                trackStart = separatorIndex + 1;
                // The second separator is searched from one past the first; track 3 takes
                // everything after it, so a byte 28 inside track 3 is kept.
                nextSeparator = ByteArrays.indexOfByte(data, trackStart,
                        data.length - PrinterCommands.msrFrameEnd.length, (byte) 28);
                if (nextSeparator < 0) {
                    return null;
                }
                // E.g. separators at 10 and 18 give a track 2 of 7 bytes, indexes 11 to 17.
                tracks[1] = new byte[nextSeparator - separatorIndex - 1];
                System.arraycopy(data, trackStart, tracks[1], 0, tracks[1].length);

                tracks[2] = new byte[data.length - PrinterCommands.msrFrameEnd.length - nextSeparator - 1];
                System.arraycopy(data, nextSeparator + 1, tracks[2], 0, tracks[2].length);
                break;
            default:
                return null;
        }
        return tracks;
    }

    /**
     * A pending direct-IO mode claims the next response. It is reset to 0 once the response is
     * taken; a response that does not match yet returns early and leaves the buffer uncleared and
     * the mode set, so later chunks are appended until it is complete.
     */
    public void handleResponse(ByteBuffer buffer) throws InterruptedException {
        int directIOMode = printer.getDirectIOMode();
        if (directIOMode > 0) {
            switch (directIOMode) {
                case 1:
                    // Mode 1 takes the whole buffer content up to its position as event data, with
                    // status 0, whatever the bytes are.
                    DirectIOEvent event = new DirectIOEvent(printer, eventSeq++, 0,
                            ByteArrays.copyRange(buffer.array(), 0, buffer.position()));
                    eventQueue.put(event);
                    break;
                case 2:
                    // Mode 2 waits until the backing array starts with the reply prefix and the
                    // last written byte is 0; the event carries no data and its status is the byte
                    // at index 2.
                    if (!ByteArrays.prefixEquals(buffer.array(), PrinterCommands.directIOReplyPrefix,
                            PrinterCommands.directIOReplyPrefix.length)
                            || buffer.get(buffer.position() - 1) != 0) {
                        return;
                    }
                    event = new DirectIOEvent(printer, eventSeq++, buffer.get(2), null);
                    eventQueue.put(event);
                    break;
                case 3:
                    // Mode 3 only waits for an exact match with the expected reply and queues no
                    // event; since chunks accumulate, a reply that has grown past the expected
                    // bytes cannot match.
                    if (!ByteArrays.contentEquals(ByteArrays.copyRange(buffer.array(), 0, buffer.position()),
                            PrinterCommands.directIOExpectedReply)) {
                        return;
                    }
                    break;
                default:
                    // Unknown modes are dropped with the buffer left as it is.
                    printer.setDirectIOMode(0);
                    return;
            }
            // Reached only after a matched reply, so the mode lasts for exactly one completed
            // response.
            printer.setDirectIOMode(0);
        } else {
            // The bytes are decoded with the platform default charset and trimmed before the
            // marker check.
            String input = new String(buffer.array(), 0, buffer.position()).trim();
            if (input.indexOf("_BIXOLON") < 0) {
                // dispatchInput clears the buffer itself when it recognises the data, so returning
                // here skips the clear at the end.
                dispatchInput(buffer);
                return;
            }
            // A job interrupted by a status error sets outputPending, so its completion notice is
            // swallowed once instead of reporting output complete. In either case the next job id
            // is taken, which blocks until one is queued.
            Integer jobId = jobIds.take();
            if (!outputPending) {
                eventQueue.put(new OutputCompleteEvent(printer, jobId));
            }
            outputPending = false;
        }
        ((Buffer) buffer).clear();
    }


    /**
     * Copies the first length bytes by absolute index, leaving the buffer position untouched, and
     * returns whether they form a status packet; state is changed only when they do.
     */
    public boolean parseStatusBytes(ByteBuffer buffer, int length) throws InterruptedException {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(i);
        }

        // A status packet needs at least four bytes with fixed bits: in byte 0 bits 0, 1 and 7
        // clear and bit 4 set, in byte 1 bits 0, 1 and 7 clear, in byte 2 bits 4 to 7 clear, and
        // byte 3 equal to 15. A byte 0 of 16 passes, 17 fails; bytes past the fourth are not
        // checked.
        if (bytes.length >= 4 && (bytes[0] & 1) == 0 && (bytes[0] & 2) == 0
                && (bytes[0] & 16) == 16 && (bytes[0] & 128) == 0 && (bytes[1] & 1) == 0
                && (bytes[1] & 2) == 0 && (bytes[1] & 128) == 0 && (bytes[2] & 16) == 0
                && (bytes[2] & 32) == 0 && (bytes[2] & 64) == 0 && (bytes[2] & 128) == 0
                && bytes[3] == 15) {
            // Only an exact match with the ready status re-arms error reporting; a packet that
            // merely clears one fault keeps errorReported set.
            if (bytes[0] == PrinterCommands.readyStatus[0] && bytes[1] == PrinterCommands.readyStatus[1]
                    && bytes[2] == PrinterCommands.readyStatus[2] && bytes[3] == PrinterCommands.readyStatus[3]) {
                errorReported = false;
            }

            PosPrinterState state = (PosPrinterState) printer.getDeviceState();

            // cover open flag
            if (!state.isCoverOpen() && (bytes[0] & 32) == 32) {
                state.setCoverOpen(true);
                state.setState(JposConst.JPOS_S_ERROR);
                eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_COVER_OPEN));
                // outputPending is set on every such fault while jobs are pending, but the
                // ErrorEvent goes out only once until the ready status is seen.
                if (!pendingJobs.isEmpty()) {
                    outputPending = true;
                    if (!errorReported) {
                        errorReported = true;
                        eventQueue.put(new ErrorEvent(printer, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, 0, JposConst.JPOS_ER_RETRY));
                    }
                }
            } else if (state.isCoverOpen() && (bytes[0] & 32) != 32) {
                state.setCoverOpen(false);
                state.setState(JposConst.JPOS_S_IDLE);
                eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_COVER_OK));
            }

            // receipt paper empty flags
            if (!state.isPaperEmpty() && (bytes[2] & 12) == 12) {
                state.setPaperEmpty(true);
                state.setState(JposConst.JPOS_S_ERROR);
                eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_REC_EMPTY));
                if (!pendingJobs.isEmpty()) {
                    outputPending = true;
                    if (!errorReported) {
                        errorReported = true;
                        eventQueue.put(new ErrorEvent(printer, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, 0, JposConst.JPOS_ER_RETRY));
                    }
                }
            } else if (state.isPaperEmpty() && (bytes[2] & 12) != 12) {
                state.setPaperEmpty(false);
                state.setState(JposConst.JPOS_S_IDLE);
                eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_REC_PAPEROK));
            }

            // receipt paper near-end flags
            if (state.isCoverOpen()) {
                if (!state.isPaperNearEmpty() && (bytes[2] & 3) == 3) {
                    state.setPaperNearEmpty(true);
                    state.setState(JposConst.JPOS_S_ERROR);
                    eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
                } else if (state.isPaperNearEmpty() && (bytes[2] & 3) != 3) {
                    state.setPaperNearEmpty(false);
                    state.setState(JposConst.JPOS_S_IDLE);
                    eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_REC_PAPEROK));
                }
            } else if (!state.isCoverOpen()) {
                if (!state.isPaperNearEmpty() && (bytes[2] & 3) == 3) {
                    state.setPaperNearEmpty(true);
                    state.setState(JposConst.JPOS_S_ERROR);
                    eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
                    if (!pendingJobs.isEmpty()) {
                        outputPending = true;
                        if (!errorReported) {
                            errorReported = true;
                            eventQueue.put(new ErrorEvent(printer, JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, 0, JposConst.JPOS_ER_RETRY));
                        }
                    }
                } else if (state.isPaperNearEmpty() && (bytes[2] & 3) != 3) {
                    state.setPaperNearEmpty(false);
                    state.setState(JposConst.JPOS_S_IDLE);
                    eventQueue.put(new StatusUpdateEvent(printer, POSPrinterConst.PTR_SUE_REC_PAPEROK));
                }
            }

            // Drawer state follows bit 2 of byte 0 and queues no event.
            if (drawerPort != null) {
                CashDrawer drawer = (CashDrawer) drawerPort.getDeviceState();
                if (!drawer.isDrawerOpen() && (bytes[0] & 4) == 4) {
                    drawer.setDrawerOpen(true);
                } else if (drawer.isDrawerOpen() && (bytes[0] & 4) != 4) {
                    drawer.setDrawerOpen(false);
                }
            }

            return true;
        } else {
            // A packet that fails the bit check leaves all state untouched.
            return false;
        }
    }

    /**
     * Does nothing without a reader. Otherwise parses the bytes up to the buffer position as card
     * data and passes the tracks to the reader state, clearing the buffer on a match and queuing a
     * DataEvent when the reader is ready and enabled. Unmatched data stays in the buffer, so later
     * chunks can complete it.
     */
    public void dispatchInput(ByteBuffer buffer) throws InterruptedException {
        byte[][] tracks;
        if (msrPort == null) {
            return;
        }

        // A reply of exactly 55, 128, a byte from 65 to 72 and 0 is queued as a raw response; the
        // clear resets the position to 0, so the track parsing below then works on a range ending
        // at 0.
        if (buffer.position() == 4 && buffer.get(0) == 55
                && (buffer.get(1) & 255) == 128 && buffer.get(2) >= 65
                && buffer.get(2) <= 72 && buffer.get(3) == 0) {
            rawResponses.put(ByteArrays.copyRange(buffer.array(), 0, buffer.position()));
            ((Buffer) buffer).clear();
        }

        MsrDevice device = (MsrDevice) msrPort.getDeviceState();
        // status 2: each track is wrapped in its own start/end markers and needs decoding
        if (device.getStatus() == 2) {
            tracks = splitTracks(device.getTrackMode(), ByteArrays.copyRange(buffer.array(), 0, buffer.position()));
            if (tracks != null) {
                ((Buffer) buffer).clear();
                // Track lengths go out first, then the tracks still hex-encoded, then the decoded
                // ones; empty tracks are passed on without decoding.
                device.onErrorCode(tracks[0].length);
                device.onErrorCode(tracks[1].length);
                device.onErrorCode(tracks[2].length);
                device.onTrack2Read(tracks[0]);
                device.onTrack3Read(tracks[1]);
                device.onCommandResponse(tracks[2]);
                if (tracks[0].length > 0) {
                    device.onTrack1Read(TripleDesDecryptor.hexToBytes(tracks[0]));
                } else {
                    device.onTrack1Read(tracks[0]);
                }
                if (tracks[1].length > 0) {
                    device.onRawResponse(TripleDesDecryptor.hexToBytes(tracks[1]));
                } else {
                    device.onRawResponse(tracks[1]);
                }
                if (tracks[2].length > 0) {
                    device.onStatusResponse(TripleDesDecryptor.hexToBytes(tracks[2]));
                } else {
                    device.onStatusResponse(tracks[2]);
                }
            }
        } else {
            // Any other status expects a plain frame, whose tracks are handed over without
            // decoding.
            tracks = matchFrame(device.getTrackMode(), ByteArrays.copyRange(buffer.array(), 0, buffer.position()));
            if (tracks != null) {
                ((Buffer) buffer).clear();
                device.onTrack1Read(tracks[0]);
                device.onRawResponse(tracks[1]);
                device.onStatusResponse(tracks[2]);
            }
        }

        // tracks is null when neither parser matched, so incomplete data queues no event. In
        // status 2 the reported lengths are those of the hex text, not of the decoded bytes.
        if (device.isReady() && tracks != null) {
            // track lengths packed into the event status, one byte per track
            ByteBuffer response = ByteBuffer.allocate(4);
            response.order(ByteOrder.LITTLE_ENDIAN);
            // Little-endian order puts track 1's length in the low byte: lengths 10, 37 and 0 give
            // 10 + 37 * 256 = 9482. The byte cast keeps only the low eight bits, so a 300-byte
            // track reports 44.
            response.put((byte) tracks[0].length);
            response.put((byte) tracks[1].length);
            response.put((byte) tracks[2].length);
            response.put((byte) 0);
            // A reader that is ready but not enabled still receives its tracks, but no event is
            // queued.
            if (device.isDeviceEnabled() && device.isReady()) {
                eventQueue.put(new DataEvent(msrPort, response.getInt(0)));
            }
        }
    }
}
