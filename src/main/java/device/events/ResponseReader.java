/*
 * Turns the byte chunks that arrive on an input queue into JPOS events, on a thread that runs this
 * reader. Each chunk is first offered to a four-byte status frame collector. A full frame updates
 * the printer's offline, cover, device error and paper flags and the drawer's open flag, and
 * queues status update and error events. A chunk that does not complete a frame is appended to a
 * 1024-byte reply buffer. That buffer is read as a direct IO reply, an output-complete marker, an
 * MSR reply or swipe, or a smart card reply, and is cleared once consumed. The flags errorReported
 * and completePending tie status errors to pending output.
 */
package device.events;

import com.bxl.services.posprinter.PosPrinterState;
import com.bxl.services.posprinter.PosPrinterService;
import app.printer.core.PrintPacket;
import device.cashdrawer.CashDrawer;
import device.cashdrawer.CashDrawerBase;
import device.msr.MsrBase;
import device.msr.MsrDevice;
import app.device.smartcard.SmartCardRwBase;
import app.printer.PrinterCommands;
import app.codec.TripleDesDecryptor;
import app.util.bytes.ByteArrays;

import java.util.concurrent.BlockingQueue;

import jpos.MSRConst;

/**
 * Parses bytes received from the printer into JPOS events.
 */
public class ResponseReader implements Runnable {
	/**
	 * Gives the direct IO mode and the printer state, and is the source of every printer event
	 * queued here.
	 */
	private final PosPrinterService device;
	/**
	 * Raw chunks read by run; if it is null, run returns at once.
	 */
	private final BlockingQueue<byte[]> inputQueue;
	private final BlockingQueue<jpos.events.JposEvent> eventQueue;
	/**
	 * Output ids; one is taken for each completion marker, whether or not an event is sent for it.
	 */
	private final BlockingQueue<Integer> completionQueue;
	/**
	 * Only checked for emptiness, to decide whether a status error also fails the current output.
	 */
	private final BlockingQueue<PrintPacket> pendingRequests;

	/**
	 * The optional ports below stay null until their setter is called, and each handler returns at
	 * once while its port is null.
	 */
	private CashDrawerBase drawerPort;
	private MsrBase msrPort;
	/**
	 * Shared by the MSR and the smart card reader; whichever setter ran last decides the queue
	 * both handlers write to.
	 */
	private BlockingQueue<byte[]> replyQueue;
	private SmartCardRwBase smartCardPort;

	/**
	 * Event number given to each DirectIOEvent, raised by one per event.
	 */
	private int sequence;
	/**
	 * Limits error events to one per error run, as explained where it is set.
	 */
	private boolean errorReported = false;
	/**
	 * Set when an error status arrives while requests are pending; the next completion marker then
	 * sends no OutputCompleteEvent, and the flag is reset.
	 */
	private boolean completePending = false;
	/**
	 * Holds a status frame that may arrive split over several chunks; its position is the count of
	 * bytes collected so far.
	 */
	private java.nio.ByteBuffer statusBuffer = java.nio.ByteBuffer.allocate(4);

	/**
	 * Only stores the queues; the drawer, MSR and smart card ports are attached later through
	 * their setters.
	 */
	public ResponseReader(PosPrinterService device,
			BlockingQueue<byte[]> inputQueue,
			BlockingQueue<jpos.events.JposEvent> eventQueue,
			BlockingQueue<Integer> completionQueue,
			BlockingQueue<PrintPacket> pendingRequests) {
		this.device = device;
		this.inputQueue = inputQueue;
		this.eventQueue = eventQueue;
		this.completionQueue = completionQueue;
		this.pendingRequests = pendingRequests;
	}

	/**
	 * Handles the collected reply; the buffer is kept when a pending
	 * direct IO reply, a swipe or an image reply is not complete yet.
	 */
	private void processBuffer(java.nio.ByteBuffer bbDeviceReturnValue) throws InterruptedException {
		// The mode is read again for every call, so a mode set between chunks applies from the
		// next chunk on.
		int type = device.getDirectIOMode();

		// A non-zero direct IO mode is reset once its reply is taken, so it applies to one reply
		// only; a return in the switch keeps the buffer and the mode, so later chunks are appended
		// until the reply is complete.
		if (type > 0) {
			switch (type) {

			case 1:
				// Mode 1 takes whatever has been collected as complete: the bytes up to the buffer
				// position become the event data, with command 0.
				jpos.events.JposEvent eventDirectIO = new jpos.events.DirectIOEvent(
						device,
						sequence++, // event number
						0, // command
						ByteArrays.copyRange(bbDeviceReturnValue.array(), 0,
								bbDeviceReturnValue.position()));
				eventQueue.put(eventDirectIO);
				break;

			case 2:
				// This is the whole backing array, so the prefix is compared from index 0
				// regardless of the position.
				byte[] dataDirectIO = bbDeviceReturnValue.array();
				// Mode 2 is complete only when the reply starts with directIOReplyPrefix and its last
				// byte is 0; byte 2 then gives the command of the event.
				if (ByteArrays.prefixEquals(
						dataDirectIO,
						PrinterCommands.directIOReplyPrefix,
						PrinterCommands.directIOReplyPrefix.length)
						&& bbDeviceReturnValue.get(bbDeviceReturnValue.position() - 1) == 0) {
					int command = bbDeviceReturnValue.get(2);

					jpos.events.JposEvent eventDataDirectIO = new jpos.events.DirectIOEvent(
							device,
							sequence++, // event number
							command,
							null // data
					);
					eventQueue.put(eventDataDirectIO);
				} else {
					return;
				}
				break;

			case 3:
				byte[] reply = ByteArrays.copyRange(bbDeviceReturnValue.array(), 0,
						bbDeviceReturnValue.position());
				// Mode 3 waits until the collected bytes equal directIOExpectedReply exactly; no event is sent,
				// the reply is only consumed.
				if (!ByteArrays.contentEquals(reply,
						PrinterCommands.directIOExpectedReply)) {
					return;
				}
				break;

			// An unknown mode is reset to 0 but the buffer is not cleared, so its bytes are read
			// again in normal mode together with the next chunk.
			default:
				device.setDirectIOMode(0);
				return;
			}
			device.setDirectIOMode(0);
		} else {
			// Only the collected bytes are decoded, using the platform charset, and surrounding
			// whitespace is trimmed before the marker is searched for.
			String result = new String(bbDeviceReturnValue.array(), 0,
					bbDeviceReturnValue.position()).trim();
			if (result.indexOf("_BIXOLON") >= 0) {
				// The id is used up even when the completion is suppressed.
				Integer outputID = completionQueue.take();
				if (!completePending) {
					eventQueue.put(new jpos.events.OutputCompleteEvent(device, outputID));
				}
				completePending = false;
			} else {
				// Both handlers see the same buffer and clear it once they take a reply; while an
				// MSR or a card reader is attached, a partial swipe or image reply is kept so later
				// chunks are appended to it.
				handleDataBuffer(bbDeviceReturnValue);
				// The image check needs at least five bytes, so it cannot match when the MSR
				// handler has just cleared the buffer.
				handleImageData(bbDeviceReturnValue);
				// With no MSR and no card reader attached, an unrecognised reply falls through and
				// is discarded by the clear below.
				if (msrPort != null || smartCardPort != null) {
					return;
				}
			}
		}

		bbDeviceReturnValue.clear();
	}

	/**
	 * Collects the four status bytes, which may arrive in pieces, and
	 * reports the status changes once all four are present.
	 *
	 * @return true if the data was taken as a complete status frame
	 */
	private boolean matchStatusFrame(byte[] data) throws InterruptedException {

		// The switch uses the number of bytes already held. A chunk is stored only when its length
		// fits the free slots and each of its bytes fits the bit pattern of its slot. Example: two
		// bytes at position 0, then two more at position 2, complete a frame. A chunk that does
		// not fit is not stored and leaves the partial frame as it was.
		switch (statusBuffer.position()) {
		// Slot 0 needs bits 0x01, 0x02 and 0x80 clear and 0x10 set. Slot 1 needs 0x01, 0x02, 0x04,
		// 0x10, 0x20 and 0x80 clear. Slot 2 needs its high nibble clear, and slot 3 needs its low
		// nibble all set.
		case 0:
			// n = 1
			if (data.length == 1
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x10) == 0x10
					&& (data[0] & 0x80) == 0) {
				statusBuffer.put(data);
			}
			// n = 2
			else if (data.length == 2
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x10) == 0x10
					&& (data[0] & 0x80) == 0
					&& (data[1] & 0x01) == 0
					&& (data[1] & 0x02) == 0
					&& (data[1] & 0x04) == 0
					&& (data[1] & 0x10) == 0
					&& (data[1] & 0x20) == 0
					&& (data[1] & 0x80) == 0) {
				statusBuffer.put(data);
			}
			// n = 3
			else if (data.length == 3
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x10) == 0x10
					&& (data[0] & 0x80) == 0
					&& (data[1] & 0x01) == 0
					&& (data[1] & 0x02) == 0
					&& (data[1] & 0x04) == 0
					&& (data[1] & 0x10) == 0
					&& (data[1] & 0x20) == 0
					&& (data[1] & 0x80) == 0
					&& (data[2] & 0xF0) == 0) {
				statusBuffer.put(data);
			}
			// n = 4
			else if (data.length == 4
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x10) == 0x10
					&& (data[0] & 0x80) == 0
					&& (data[1] & 0x01) == 0
					&& (data[1] & 0x02) == 0
					&& (data[1] & 0x04) == 0
					&& (data[1] & 0x10) == 0
					&& (data[1] & 0x20) == 0
					&& (data[1] & 0x80) == 0
					&& (data[2] & 0xF0) == 0
					&& (data[3] & 0x0F) == 0x0F) {
				statusBuffer.put(data);
			}
			break;
		// The checks are the same slot patterns, shifted by one because slot 0 is already filled.
		case 1:
			// n = 1
			if (data.length == 1
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x04) == 0
					&& (data[0] & 0x10) == 0
					&& (data[0] & 0x20) == 0
					&& (data[0] & 0x80) == 0) {
				statusBuffer.put(data);
			}
			// n = 2
			else if (data.length == 2
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x04) == 0
					&& (data[0] & 0x10) == 0
					&& (data[0] & 0x20) == 0
					&& (data[0] & 0x80) == 0
					&& (data[1] & 0xF0) == 0) {
				statusBuffer.put(data);
			}
			// n = 3
			else if (data.length == 3
					&& (data[0] & 0x01) == 0
					&& (data[0] & 0x02) == 0
					&& (data[0] & 0x04) == 0
					&& (data[0] & 0x10) == 0
					&& (data[0] & 0x20) == 0
					&& (data[0] & 0x80) == 0
					&& (data[1] & 0xF0) == 0
					&& (data[2] & 0x0F) == 0x0F) {
				statusBuffer.put(data);
			}
			break;
		case 2:
			// n = 1
			if (data.length == 1
					&& (data[0] & 0xF0) == 0) {
				statusBuffer.put(data);
			}
			// n = 2
			else if (data.length == 2
					&& (data[0] & 0xF0) == 0
					&& (data[1] & 0x0F) == 0x0F) {
				statusBuffer.put(data);
			}
			break;
		case 3:
			// n = 1
			if (data.length == 1
					&& (data[0] & 0x0F) == 0x0F) {
				statusBuffer.put(data);
			}
			break;
		}

		// The whole frame is checked again against the same slot patterns before it is acted on.
		if (statusBuffer.position() >= 4
				&& (statusBuffer.get(0) & 0x01) == 0
				&& (statusBuffer.get(0) & 0x02) == 0
				&& (statusBuffer.get(0) & 0x10) == 0x10
				&& (statusBuffer.get(0) & 0x80) == 0
				&& (statusBuffer.get(1) & 0x01) == 0
				&& (statusBuffer.get(1) & 0x02) == 0
				&& (statusBuffer.get(1) & 0x04) == 0
				&& (statusBuffer.get(1) & 0x10) == 0
				&& (statusBuffer.get(1) & 0x20) == 0
				&& (statusBuffer.get(1) & 0x80) == 0
				&& (statusBuffer.get(2) & 0xF0) == 0
				&& (statusBuffer.get(3) & 0x0F) == 0x0F) {

			// a status frame equal to readyStatus clears the error reported flag.
			if (statusBuffer.get(0) == PrinterCommands.readyStatus[0]
					&& statusBuffer.get(1) == PrinterCommands.readyStatus[1]
					&& statusBuffer.get(2) == PrinterCommands.readyStatus[2]
					&& statusBuffer.get(3) == PrinterCommands.readyStatus[3]) {
				errorReported = false;
			}

			// Each flag below is compared with its stored value, so an event is queued only when
			// that state changes. Example: offline is false and bit 0x08 of byte 0 is set, so
			// offline becomes true and the state becomes error.
			PosPrinterState printer = (PosPrinterState) device.getDeviceState();

			if (!printer.isOffline()
					&& (statusBuffer.get(0) & 0x08) == 0x08) {
				printer.setOffline(true);
				printer.setState(jpos.JposConst.JPOS_S_ERROR);
				eventQueue.put(new jpos.events.StatusUpdateEvent(
						device,
						53));

				// report an error once while output requests are pending
				if (!pendingRequests.isEmpty()) {
					// The output in progress is marked failed, so its coming completion marker is
					// consumed without an OutputCompleteEvent.
					completePending = true;
					// errorReported limits the ErrorEvent to one per error run; it is cleared
					// again only by a frame equal to readyStatus.
					if (!errorReported) {
						errorReported = true;
						eventQueue
								.put(new jpos.events.ErrorEvent(
										device,
										jpos.JposConst.JPOS_E_EXTENDED,
										217,
										0,
										jpos.JposConst.JPOS_ER_RETRY));
					}
				}
			} else if (printer.isOffline()
					&& (statusBuffer.get(0) & 0x08) != 0x08) {
				printer.setOffline(false);
				printer.setState(jpos.JposConst.JPOS_S_IDLE);
				eventQueue
						.put(new jpos.events.StatusUpdateEvent(
								device,
								54));
			}

			// The cover uses bit 0x20 of byte 0, with the same change-only logic and the same
			// pending-request error path as offline.
			if (!printer.isCoverOpen()
					&& (statusBuffer.get(0) & 0x20) == 0x20) {
				printer.setCoverOpen(true);
				printer.setState(jpos.JposConst.JPOS_S_ERROR);
				eventQueue.put(new jpos.events.StatusUpdateEvent(
						device,
						jpos.POSPrinterConst.PTR_SUE_COVER_OPEN));
				if (!pendingRequests.isEmpty()) {
					completePending = true;
					if (!errorReported) {
						errorReported = true;
						eventQueue
								.put(new jpos.events.ErrorEvent(
										device,
										jpos.JposConst.JPOS_E_EXTENDED,
										jpos.POSPrinterConst.JPOS_EPTR_COVER_OPEN,
										0,
										jpos.JposConst.JPOS_ER_RETRY));
					}
				}
			} else if (printer.isCoverOpen()
					&& (statusBuffer.get(0) & 0x20) != 0x20) {
				printer.setCoverOpen(false);
				printer.setState(jpos.JposConst.JPOS_S_IDLE);
				eventQueue
						.put(new jpos.events.StatusUpdateEvent(
								device,
								jpos.POSPrinterConst.PTR_SUE_COVER_OK));
			}

			// Device error follows bit 0x01 of byte 1, and only status events are queued for it,
			// never an ErrorEvent.
			if (!printer.isDeviceError()
					&& (statusBuffer.get(1) & 0x01) == 0x01) {
				printer.setDeviceError(true);
				printer.setState(jpos.JposConst.JPOS_S_ERROR);
				eventQueue.put(new jpos.events.StatusUpdateEvent(
						device,
						56));
			} else if (printer.isDeviceError()
					&& (statusBuffer.get(1) & 0x01) != 0x01) {
				printer.setDeviceError(false);
				printer.setState(jpos.JposConst.JPOS_S_IDLE);
				eventQueue.put(new jpos.events.StatusUpdateEvent(
						device,
						55));
			}

			// Paper empty needs both bits of 0x0C in byte 2 to be set; a single one of them counts
			// as paper OK.
			if (!printer.isPaperEmpty()
					&& (statusBuffer.get(2) & 0x0C) == 0x0C) {
				printer.setPaperEmpty(true);
				printer.setState(jpos.JposConst.JPOS_S_ERROR);
				eventQueue.put(new jpos.events.StatusUpdateEvent(
						device,
						jpos.POSPrinterConst.PTR_SUE_REC_EMPTY));
				if (!pendingRequests.isEmpty()) {
					completePending = true;
					if (!errorReported) {
						errorReported = true;
						eventQueue
								.put(new jpos.events.ErrorEvent(
										device,
										jpos.JposConst.JPOS_E_EXTENDED,
										jpos.POSPrinterConst.JPOS_EPTR_REC_EMPTY,
										0,
										jpos.JposConst.JPOS_ER_RETRY));
					}
				}
			} else if (printer.isPaperEmpty()
					&& (statusBuffer.get(2) & 0x0C) != 0x0C) {
				printer.setPaperEmpty(false);
				printer.setState(jpos.JposConst.JPOS_S_IDLE);
				eventQueue.put(new jpos.events.StatusUpdateEvent(
						device,
						jpos.POSPrinterConst.PTR_SUE_REC_PAPEROK));
			}

			// Near-empty uses both bits of 0x03 in byte 2. The two branches differ only in that,
			// with the cover closed, a new near-empty also fails pending output.
			if (printer.isCoverOpen()) {
				if (!printer.isPaperNearEmpty()
						&& (statusBuffer.get(2) & 0x03) == 0x03) {
					printer.setPaperNearEmpty(true);
					printer.setState(jpos.JposConst.JPOS_S_ERROR);
					eventQueue.put(new jpos.events.StatusUpdateEvent(
							device,
							jpos.POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
				} else if (printer.isPaperNearEmpty()
						&& (statusBuffer.get(2) & 0x03) != 0x03) {
					printer.setPaperNearEmpty(false);
					printer.setState(jpos.JposConst.JPOS_S_IDLE);
					eventQueue.put(new jpos.events.StatusUpdateEvent(
							device,
							jpos.POSPrinterConst.PTR_SUE_REC_PAPEROK));
				}
			} else if (!printer.isCoverOpen()) {
				if (!printer.isPaperNearEmpty()
						&& (statusBuffer.get(2) & 0x03) == 0x03) {
					printer.setPaperNearEmpty(true);
					printer.setState(jpos.JposConst.JPOS_S_ERROR);
					eventQueue.put(new jpos.events.StatusUpdateEvent(
							device,
							jpos.POSPrinterConst.PTR_SUE_REC_NEAREMPTY));
					if (!pendingRequests.isEmpty()) {
						completePending = true;
						if (!errorReported) {
							errorReported = true;
							eventQueue
									.put(new jpos.events.ErrorEvent(
											device,
											jpos.JposConst.JPOS_E_EXTENDED,
											jpos.POSPrinterConst.JPOS_EPTR_REC_EMPTY,
											0, jpos.JposConst.JPOS_ER_RETRY));
						}
					}
				} else if (printer.isPaperNearEmpty()
						&& (statusBuffer.get(2) & 0x03) != 0x03) {
					printer.setPaperNearEmpty(false);
					printer.setState(jpos.JposConst.JPOS_S_IDLE);
					eventQueue.put(new jpos.events.StatusUpdateEvent(
							device,
							jpos.POSPrinterConst.PTR_SUE_REC_PAPEROK));
				}
			}

			// Bit 0x04 of byte 0 gives the drawer state; only the drawer's stored flag is changed
			// here, and no event is queued for it.
			if (drawerPort != null) {
				CashDrawer drawer = (CashDrawer) drawerPort
						.getDeviceState();

				if (!drawer.isDrawerOpen()
						&& (statusBuffer.get(0) & 0x04) == 0x04) {
					// Drawer opens
					drawer.setDrawerOpen(true);
				} else if (drawer.isDrawerOpen()
						&& (statusBuffer.get(0) & 0x04) != 0x04) {
					// Drawer closes
					drawer.setDrawerOpen(false);
				}

			}
			// Resets the collector, so the next chunk starts a new frame at slot 0.
			statusBuffer.position(0);
			statusBuffer.clear();

			return true;
		}

		// Also reached when a partial frame was just stored; the caller then appends the same
		// chunk to the reply buffer as well.
		return false;
	}

	/**
	 * Splits the reply into the three track segments, each framed by the
	 * device's header and footer and ended by CR LF.
	 */
	private byte[][] splitSegments(int trackMode, byte[] deviceReturnValue) {

		// Selects which tracks to look for; an unknown mode selects none, so all three results
		// stay empty.
		boolean[] trackFlag = new boolean[] { false, false, false };

		byte[][] result = new byte[3][];
		result[0] = new byte[0];
		result[1] = new byte[0];
		result[2] = new byte[0];

		switch (trackMode) {
		case MSRConst.MSR_TR_1:
			trackFlag[0] = true;
			break;

		case MSRConst.MSR_TR_2:
			trackFlag[1] = true;
			break;

		case MSRConst.MSR_TR_1_2:
			trackFlag[0] = true;
			trackFlag[1] = true;
			break;

		case MSRConst.MSR_TR_3:
			trackFlag[2] = true;
			break;

		case MSRConst.MSR_TR_2_3:
			trackFlag[1] = true;
			trackFlag[2] = true;
			break;

		case MSRConst.MSR_TR_1_2_3:
			trackFlag[0] = true;
			trackFlag[1] = true;
			trackFlag[2] = true;
			break;

		default:
			break;
		}

		// msrPort is non-null here, as the only caller returns first when it is null.
		MsrDevice msrDevice = (MsrDevice) msrPort
				.getDeviceState();
		if (msrDevice == null) {
			return result;
		}

		int offset = 0;

		// Each track is found only at the current offset; its data lies between header and
		// footer, and offset moves past the trailing CR LF so the next track begins there. A track that
		// does not match, or whose header and footer were not read at claim, stays empty and offset is
		// not moved.
		if (trackFlag[0] == true) { // トラック１データ
			byte[] track1Header = msrDevice.getTrack1Header();
			byte[] track1Footer = msrDevice.getTrack1Footer();
			if (track1Header != null && track1Footer != null
					&& offset + track1Header.length <= deviceReturnValue.length
					&& ByteArrays.contentEquals(track1Header,
					ByteArrays.copyRange(deviceReturnValue,
							offset,
							offset + track1Header.length))) {
				// The first CR LF whose preceding bytes equal the footer ends the track. Earlier
				// CR LF pairs without the footer are passed over, and the search goes on.
				for (int i = offset; i + 1 < deviceReturnValue.length; i++) {
					if (deviceReturnValue[i] == 0x0D
							&& deviceReturnValue[i + 1] == 0x0A) {
						// Requiring the footer to start at or after the data start keeps the
						// length at zero or more.
						if (i - track1Footer.length >= offset + track1Header.length
								&& ByteArrays.contentEquals(track1Footer,
								ByteArrays.copyRange(deviceReturnValue,
										i - track1Footer.length,
										i))) {
							// Example: header 2 bytes, footer 1 byte, offset = 0, CR at i = 10 gives 10
							// - 3 = 7 data bytes starting at offset 2.
							int length = i
									- (offset + track1Header.length + track1Footer.length);
							result[0] = new byte[length];
							System.arraycopy(deviceReturnValue, offset
									+ track1Header.length,
									result[0], 0, length);
							offset = i + 2; // skip CR LF
							break;
						}
					}
				}
			}
		}

		if (trackFlag[1] == true) {
			byte[] track2Header = msrDevice.getTrack2Header();
			byte[] track2Footer = msrDevice.getTrack2Footer();
			if (track2Header != null && track2Footer != null
					&& offset + track2Header.length <= deviceReturnValue.length
					&& ByteArrays.contentEquals(track2Header,
					ByteArrays.copyRange(deviceReturnValue, offset,
							offset + track2Header.length))) {
				for (int i = offset; i + 1 < deviceReturnValue.length; i++) {
					if (deviceReturnValue[i] == 0x0D
							&& deviceReturnValue[i + 1] == 0x0A) {
						if (i - track2Footer.length >= offset + track2Header.length
								&& ByteArrays.contentEquals(track2Footer,
								ByteArrays.copyRange(deviceReturnValue,
										i - track2Footer.length,
										i))) {
							int length = i
									- (offset + track2Header.length + track2Footer.length);
							result[1] = new byte[length];
							System.arraycopy(deviceReturnValue, offset
									+ track2Header.length,
									result[1], 0, length);
							offset = i + 2; // skip CR LF
							break;
						}
					}
				}
			}
		}

		// Track 3 is last, so offset is not advanced after it.
		if (trackFlag[2] == true) {
			byte[] track3Header = msrDevice.getTrack3Header();
			byte[] track3Footer = msrDevice.getTrack3Footer();
			if (track3Header != null && track3Footer != null
					&& offset + track3Header.length <= deviceReturnValue.length
					&& ByteArrays.contentEquals(track3Header,
					ByteArrays.copyRange(deviceReturnValue, offset,
							offset + track3Header.length))) {
				for (int i = offset; i + 1 < deviceReturnValue.length; i++) {
					if (deviceReturnValue[i] == 0x0D
							&& deviceReturnValue[i + 1] == 0x0A) {
						if (i - track3Footer.length >= offset + track3Header.length
								&& ByteArrays.contentEquals(track3Footer,
								ByteArrays.copyRange(deviceReturnValue,
										i - track3Footer.length,
										i))) {
							int length = i
									- (offset + track3Header.length + track3Footer.length);
							result[2] = new byte[length];
							System.arraycopy(deviceReturnValue, offset
									+ track3Header.length,
									result[2], 0, length);
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Splits the reply into tracks separated by '?'.
	 */
	private byte[][] splitDelimited(int trackMode, byte[] deviceReturnValue) {

		int index = 0;
		int track = 0;
		// start is the index of the byte before the first track data: 5 for a single track and 6 when
		// several tracks are read; data starts at index + 1.
		int start = 5;
		byte[][] result = new byte[3][];
		result[0] = new byte[0];
		result[1] = new byte[0];
		result[2] = new byte[0];

		switch (trackMode) {
		case MSRConst.MSR_TR_1:
			track = 0;
			start = 5;
			break;

		case MSRConst.MSR_TR_2:
			track = 1;
			start = 5;
			break;

		case MSRConst.MSR_TR_1_2:
			track = 0;
			start = 6;
			break;

		case MSRConst.MSR_TR_3:
			track = 2;
			start = 5;
			break;

		case MSRConst.MSR_TR_2_3:
			track = 1;
			start = 6;
			break;

		case MSRConst.MSR_TR_1_2_3:
			track = 0;
			start = 6;
			break;

		default:
			track = 0;
			start = 0;
			break;
		}

		index = start;
		// Example for MSR_TR_1_2 with start 6: a '?' at 20 gives track 0 bytes 7..19, which is 13
		// bytes. i jumps to 22 and the loop moves on to 23. A '?' at 30 then gives track 1 bytes
		// 23..29.
		for (int i = start; i < deviceReturnValue.length; i++) {
			if (deviceReturnValue[i] == 0x3F) { // '?' ends a track
				// Math.max keeps the length at zero when a '?' comes right after index.
				int length = Math.max(0, i - index - 1);
				result[track] = new byte[length];
				System.arraycopy(deviceReturnValue, index + 1,
						result[track], 0, length);

				if (i + 1 >= deviceReturnValue.length
						|| deviceReturnValue[i + 1] == 0x03) { // ETX ends the data
					break;
				}

				// Skips the byte after the '?' and the one after that; the next track's data
				// starts at i + 3.
				i = i + 2;
				index = i;
				track++;
			}

			// Stops once three tracks are filled, so track never indexes past result.
			if (track > 2) {
				break;
			}

		}

		return result;
	}

	/**
	 * Passes replies and card data to the MSR; card data is kept in the
	 * buffer until it can be split into tracks.
	 */
	private void handleDataBuffer(java.nio.ByteBuffer bbDeviceReturnValue)
			throws InterruptedException {
		if (msrPort == null)
			return;

		// While claiming, each buffer is passed whole to the reply queue and then cleared at the
		// end of the method.
		if (msrPort.isClaiming()) {
			replyQueue.put(ByteArrays.copyRange(bbDeviceReturnValue.array(),
					0, bbDeviceReturnValue.position()));
		} else {
			// Outside claiming, a four-byte reply of 0x37, 0x80, a letter from 'A' to 'H' and 0 is
			// also passed on as a reply rather than read as a swipe.
			if (bbDeviceReturnValue.position() == 4
					&& bbDeviceReturnValue.get(0) == 0x37
					&& (bbDeviceReturnValue.get(1) & 0xFF) == 0x80
					&& bbDeviceReturnValue.get(2) >= 'A'
					&& bbDeviceReturnValue.get(2) <= 'H'
					&& bbDeviceReturnValue.get(3) == 0) {
				replyQueue.put(ByteArrays.copyRange(
						bbDeviceReturnValue.array(), 0,
						bbDeviceReturnValue.position()));
			} else {
				// Card swipe results
				MsrDevice msrDevice = (MsrDevice) msrPort
						.getDeviceState();

				// The parser depends on the card state: splitFramed when no card is present,
				// splitDelimited when a card is present but not ready, and splitSegments when it
				// is present and ready. The condition below reduces to present and not ready.
				byte[][] result = null;
				if (!msrDevice.isCardPresent()) {
					result = splitFramed(msrDevice.getTrackMode(),
							ByteArrays.copyRange(
									bbDeviceReturnValue
											.array(),
									0,
									bbDeviceReturnValue
											.position()));
				} else {
					if (msrDevice.isCardPresent()
							&& !(msrDevice.isCardPresent() && msrDevice.isReady())) {
						result = splitDelimited(
								msrDevice.getTrackMode(),
								ByteArrays.copyRange(
										bbDeviceReturnValue
												.array(),
										0,
										bbDeviceReturnValue
												.position()));
					} else {
						if (msrDevice.isCardPresent()
								&& msrDevice.isReady()) {
							result = this.splitSegments(
									msrDevice.getTrackMode(),
									ByteArrays.copyRange(
											bbDeviceReturnValue
													.array(),
											0,
											bbDeviceReturnValue
													.position()));

							// With status 2 the tracks are decrypted and passed on directly; no
							// DataEvent follows, as result is set to null, and the buffer is
							// cleared here.
							if (msrDevice.getStatus() == 2) {
								bbDeviceReturnValue.clear();
								byte[] track1Bytes = TripleDesDecryptor
										.decrypt(result[0]);
								msrDevice
										.onTrack1Read(track1Bytes);
								byte[] track2Bytes = TripleDesDecryptor
										.decrypt(result[1]);
								msrDevice
										.onTrack2Read(track2Bytes);
								byte[] track3Bytes = TripleDesDecryptor
										.decrypt(result[2]);
								msrDevice
										.onTrack3Read(track3Bytes);
								result = null;
							}
						}
					}
				}
				// Only splitFramed can return null. A frame that does not match yet keeps the
				// buffer, so the next chunk is appended and parsed again.
				if (result != null) {
					bbDeviceReturnValue.clear();
					msrDevice.onTrack1Read(result[0]);
					msrDevice.onTrack2Read(result[1]);
					msrDevice.onTrack3Read(result[2]);
				}
				if (msrDevice.isDataEventEnabled() && result != null) {
					// Packs the three track lengths into the event status, low byte first.
					// Example: lengths 10, 20 and 0 give 10 + 20 * 256 = 5130. Each length is cast
					// to a byte, so only its low 8 bits are kept.
					java.nio.ByteBuffer bb = java.nio.ByteBuffer
							.allocate(4);
					bb.order(java.nio.ByteOrder.LITTLE_ENDIAN);
					bb.put((byte) result[0].length);
					bb.put((byte) result[1].length);
					bb.put((byte) result[2].length);
					bb.put((byte) 0);

					if (msrDevice.isDeviceEnabled()
							&& msrDevice.isDataEventEnabled()) {
						jpos.events.DataEvent dataEvent = new jpos.events.DataEvent(
								msrPort, bb.getInt(0));

						eventQueue.put(dataEvent);
					}
				}
				// Skips the clear at the end; the buffer was cleared above only when a swipe was
				// taken.
				return;
			}
		}

		bbDeviceReturnValue.clear();
	}

	/**
	 * Splits a reply framed by a mode-specific header and a common footer;
	 * tracks inside are separated by 0x1C.
	 *
	 * @return the tracks, or null if the reply does not match the mode
	 */
	private byte[][] splitFramed(int trackMode, byte[] data) {
		byte[][] result;
		byte[] header;
		byte[] footer;

		// Each mode has its own header; all modes share the same end bytes. With two or three
		// tracks, 0x1C separates them. Example: header 3 bytes, end 1 byte, 20 bytes, 0x1C at 9:
		// the first track is bytes 3..8 and the second is 20 - 1 - 9 - 1 = 9 bytes, 10..18.
		switch (trackMode) {
		case MSRConst.MSR_TR_1:
			header = PrinterCommands.msrTrack1Header;
			footer = PrinterCommands.msrFrameEnd;

			if (isFramed(data, header, footer)) {
				result = new byte[3][];
				result[0] = new byte[data.length
						- PrinterCommands.msrTrack1Header.length
						- PrinterCommands.msrFrameEnd.length];
				System.arraycopy(data,
						PrinterCommands.msrTrack1Header.length,
						result[0], 0, result[0].length);
				result[1] = new byte[0];
				result[2] = new byte[0];
			} else {
				return null;
			}
			break;

		case MSRConst.MSR_TR_2:
			header = PrinterCommands.msrTrack2Header;
			footer = PrinterCommands.msrFrameEnd;

			if (isFramed(data, header, footer)) {
				result = new byte[3][];
				result[0] = new byte[0];
				result[1] = new byte[data.length
						- PrinterCommands.msrTrack2Header.length
						- PrinterCommands.msrFrameEnd.length];
				System.arraycopy(data,
						PrinterCommands.msrTrack1Header.length,
						result[1], 0, result[1].length);
				result[2] = new byte[0];
			} else {
				return null;
			}
			break;

		case MSRConst.MSR_TR_1_2:
			header = PrinterCommands.msrTrack12Header;
			footer = PrinterCommands.msrFrameEnd;

			if (isFramed(data, header, footer)) {

				int field1Pos = ByteArrays
						.indexOfByte(
								data,
								PrinterCommands.msrTrack12Header.length,
								data.length
										- PrinterCommands.msrFrameEnd.length,
								(byte) 0x1C);
				// A missing separator means the reply is not accepted, so the caller keeps the
				// buffer.
				if (field1Pos < 0) {
					return null;
				}

				result = new byte[3][];
				result[0] = new byte[field1Pos
						- PrinterCommands.msrTrack12Header.length];
				System.arraycopy(data,
						PrinterCommands.msrTrack12Header.length,
						result[0], 0, result[0].length);
				result[1] = new byte[data.length
						- PrinterCommands.msrFrameEnd.length
						- field1Pos - 1];
				System.arraycopy(data, field1Pos + 1,
						result[1], 0, result[1].length);
				result[2] = new byte[0];
			} else {
				return null;
			}
			break;

		case MSRConst.MSR_TR_3:
			header = PrinterCommands.msrTrack3Header;
			footer = PrinterCommands.msrFrameEnd;

			if (isFramed(data, header, footer)) {
				result = new byte[3][];
				result[0] = new byte[0];
				result[1] = new byte[0];
				result[2] = new byte[data.length
						- PrinterCommands.msrTrack3Header.length
						- PrinterCommands.msrFrameEnd.length];

				System.arraycopy(data,
						PrinterCommands.msrTrack3Header.length,
						result[2], 0, result[2].length);
			} else {
				return null;
			}
			break;

		case MSRConst.MSR_TR_2_3:
			header = PrinterCommands.msrTrack23Header;
			footer = PrinterCommands.msrFrameEnd;

			if (isFramed(data, header, footer)) {

				int field1Pos = ByteArrays
						.indexOfByte(
								data,
								PrinterCommands.msrTrack23Header.length,
								data.length
										- PrinterCommands.msrFrameEnd.length,
								(byte) 0x1C);
				if (field1Pos < 0) {
					return null;
				}

				result = new byte[3][];
				result[0] = new byte[0];
				result[1] = new byte[field1Pos
						- PrinterCommands.msrTrack23Header.length];
				System.arraycopy(data,
						PrinterCommands.msrTrack23Header.length,
						result[1], 0, result[1].length);
				result[2] = new byte[data.length
						- PrinterCommands.msrFrameEnd.length
						- field1Pos - 1];

				System.arraycopy(data, field1Pos + 1,
						result[2], 0, result[2].length);
			} else {
				return null;
			}
			break;

		case MSRConst.MSR_TR_1_2_3:
			header = PrinterCommands.msrTrack123Header;
			footer = PrinterCommands.msrFrameEnd;

			if (isFramed(data, header, footer)) {

				int field1Pos = ByteArrays
						.indexOfByte(
								data,
								PrinterCommands.msrTrack123Header.length,
								data.length
										- PrinterCommands.msrFrameEnd.length,
								(byte) 0x1C);

				if (field1Pos < 0) {
					return null;
				}

				// The second separator is searched for only after the first, so the three tracks
				// come out in order.
				int field2Pos = ByteArrays
						.indexOfByte(
								data,
								field1Pos + 1,
								data.length
										- PrinterCommands.msrFrameEnd.length,
								(byte) 0x1C);
				if (field2Pos < 0) {
					return null;
				}

				result = new byte[3][];
				result[0] = new byte[field1Pos
						- PrinterCommands.msrTrack123Header.length];
				System.arraycopy(data,
						PrinterCommands.msrTrack123Header.length,
						result[0], 0, result[0].length);
				result[1] = new byte[field2Pos - field1Pos - 1];
				System.arraycopy(data, field1Pos + 1, result[1], 0,
						result[1].length);
				result[2] = new byte[data.length
						- PrinterCommands.msrFrameEnd.length
						- field2Pos - 1];
				System.arraycopy(data, field2Pos + 1, result[2], 0,
						result[2].length);
			} else {
				return null;
			}
			break;

		default:
			return null;
		}
		return result;
	}

	/**
	 * The length is checked first, so neither copy reads past the data and header and footer
	 * cannot overlap.
	 */
	private static boolean isFramed(byte[] data, byte[] header, byte[] footer) {
		return data.length >= header.length + footer.length
				&& ByteArrays.contentEquals(header,
						ByteArrays.copyRange(data, 0, header.length))
				&& ByteArrays.contentEquals(footer,
						ByteArrays.copyRange(data, data.length
								- footer.length,
								data.length));
	}

	/**
	 * The port setters are synchronized with each other only; the reading thread does not lock
	 * when it reads these fields.
	 */
	public synchronized void setDrawerPort(CashDrawerBase drawerPort) {
		this.drawerPort = drawerPort;
	}

	/**
	 * Also replaces the reply queue used by the smart card handler.
	 */
	public synchronized void setMsrPort(MsrBase msrPort, BlockingQueue<byte[]> replyQueue) {
		this.msrPort = msrPort;
		this.replyQueue = replyQueue;
	}
	
	/**
	 * Also replaces the reply queue used by the MSR handler.
	 */
	public synchronized void setSmartCardPort(SmartCardRwBase smartCardPort, BlockingQueue<byte[]> replyQueue) {
		this.smartCardPort = smartCardPort;
		this.replyQueue = replyQueue;
	}
	
	/**
	 * Forwards a complete reply starting with 0x02 0x80 and ending with 0xFF
	 * to the reply queue.
	 */
	private void handleImageData(java.nio.ByteBuffer bbDeviceReturnValue) throws InterruptedException {
		if(smartCardPort == null){
			return;
		}
		
		// At least five bytes are needed. Until the last byte is 0xFF the buffer is kept, since
		// processBuffer returns without clearing while a card reader is attached.
		if(bbDeviceReturnValue.position() >= 5 && 
				bbDeviceReturnValue.get(0) == 0x02 &&
				(bbDeviceReturnValue.get(1) & 0xFF) == 0x80 &&
				(bbDeviceReturnValue.get(bbDeviceReturnValue.position() - 1) & 0xFF) == 0xFF){
			replyQueue.put(ByteArrays.copyRange(bbDeviceReturnValue.array(), 0, bbDeviceReturnValue.position() ));
			bbDeviceReturnValue.clear();
		}
	}
	
	@Override
	public void run() {
		try {
			// One buffer lives for the whole loop, so a reply can be built up over several chunks.
			java.nio.ByteBuffer bbDeviceReturnValue = java.nio.ByteBuffer
					.allocate(1024);

			for (;;) {
				// Interruption is only seen here, between chunks.
				if (Thread.currentThread().isInterrupted() || inputQueue == null) {
					return;
				}
				// When the queue is empty, the loop goes straight back to the interrupt check
				// without waiting.
				if (!inputQueue.isEmpty()) {
					byte[] data = inputQueue.take();
					try {
						// A complete status frame is not added to the reply buffer. An exception
						// from the frame checks is taken to mean the chunk is not a status frame.
						if (matchStatusFrame(data)) {
							continue;
						}
					} catch (IllegalArgumentException e) {
						// not a status frame
					} catch (ArrayIndexOutOfBoundsException e) {
						// not a status frame
					}

					// An empty chunk is skipped, so it never triggers processBuffer.
					if (data.length > 0) {
						try {
							bbDeviceReturnValue.put(data);
							processBuffer(bbDeviceReturnValue);
							continue;

						} catch (java.nio.BufferOverflowException e) {
							// A chunk that would overflow the buffer is dropped, and the bytes
							// already collected are discarded with it.
							bbDeviceReturnValue.clear();
							continue;
						}
					}
				}
			}
		} catch (InterruptedException ie) {

		}
	}
}
