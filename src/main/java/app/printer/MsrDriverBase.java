package app.printer;

import com.bxl.services.posprinter.PosPrinterState;

import device.msr.MsrDevice;

// printer with a magnetic stripe card reader
public abstract class MsrDriverBase extends PosPrinterBase {

	/**
	 * Null until initService is called; a later call replaces it.
	 */
	private MsrDevice msr;

	public MsrDriverBase(String model, PosPrinterState state, String address, String port) {
		super(model, state, address, port);
	}

	// attaches the state of the MSR service that claimed the reader
	public void initService(MsrDevice msr) {
		this.msr = msr;
	}

	// asks for the reader's status
	public byte[] getReaderStatusCommand() {
		return PrinterCommands.msrReaderStatusRequest;
	}

	// asks for the card status
	public byte[] getCardStatusCommand() {
		return PrinterCommands.msrCardStatusRequest;
	}

	// asks for the track mode
	public byte[] getTrackModeCommand() {
		return PrinterCommands.msrTrackModeRequest;
	}

	// reads one track; byte 6 is the track digit, which the caller writes in place
	public byte[] getReadTrackCommand() {
		// Returns the array itself, not a copy, so a digit written into byte 6 stays there until
		// the next caller overwrites it.
		return PrinterCommands.msrReadTrackRequest;
	}
}
