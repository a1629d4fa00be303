package app.printer;

// raw command byte sequences sent to the printer
public interface PrinterCommands extends PrinterCommands3 {

	byte[] initPrinter = new byte[] { 0x1D, 0x28, 0x6B };

	byte[] pageCodeB = new byte[] { 0x32, 0x50, 0x30 };

	byte[] pageCodeC = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x32, 0x51, 0x30 };

	byte[] fontCommand = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x33, 0x43 };

	byte[] resetCommand = new byte[] { 0x1D, 0x28, 0x6B };

	byte[] pageCodeF = { 0x33, 0x50, 0x30 };

	byte[] pageCodeG = new byte[] { 0x1D, 0x28, 0x6B,
			0x03, 0x00, 0x33, 0x51, 0x30 };

	byte[] barcodeHeight = new byte[] { 0x08, 0x4D, 0x53, 0x02, 0x00, 0x35 };

	byte[] escapeI = {
			0x1B, 0x4D, 0x49 };

	byte[] charsetJ = new byte[] { 0x02, 0x41,
			0x31, 0x31, 0x1C };

	byte[] charsetK = new byte[] { 0x02, 0x42,
			0x31, 0x31, 0x1C };

	byte[] charsetL = new byte[] { 0x02,
			0x44, 0x31, 0x31, 0x1C };

	byte[] charsetM = new byte[] { 0x02, 0x43, 0x31, 0x31, 0x1C, 0x1C };

	byte[] charsetN = new byte[] { 0x02, 0x45,
			0x31, 0x31, 0x1C, 0x1C };

	byte[] charsetO = new byte[] { 0x02, 0x46,
			0x31, 0x31, 0x1C, 0x1C };

	byte[] lineFeed2 = new byte[] { 0x03, 0x0D, 0x0A };

	///////////////////////////////////////////////////////////////
	// Start, End Blocks
	///////////////////////////////////////////////////////////////
	byte[] startCode1 = new byte[] { 0x53, 0x54, 0x41, 0x52, 0x54, 0x31 };

	byte[] endCode1 = new byte[] { 0x45, 0x4E, 0x44, 0x31, 0x0D, 0x0A };

	byte[] startCode2 = new byte[] { 0x53, 0x54, 0x41, 0x52, 0x54, 0x32 };

	byte[] endCode2 = new byte[] { 0x45, 0x4E, 0x44, 0x32, 0x0D, 0x0A };

	byte[] startCode3 = new byte[] { 0x53, 0x54, 0x41, 0x52, 0x54, 0x33 };

	byte[] endCode3 = new byte[] { 0x45, 0x4E, 0x44, 0x33, 0x0D, 0x0A };

	///////////////////////////////////////////////////////////////
	// End of Start, End Blocks
	///////////////////////////////////////////////////////////////

	byte[] cutPaper = buildCutPaper();

	private static byte[] buildCutPaper() {
		return new byte[]{ 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x08 };
	}

	byte[] feedCommand = buildFeedCommand();

	private static byte[] buildFeedCommand() {
		return new byte[] { 0x08, 0x4D, 0x53, 0x02, 0x00, 0x34, 0x31 };
	}

	byte[] imageHeader = new byte[] { 0x1D, 0x49, 0x62 };

	byte[] printCommand = buildPrintCommand();
	private static byte[] buildPrintCommand() {
		return new byte[] { 0x37, 0x45 };
	}

	byte[] pulseA = new byte[] { 0x1F, 0x53, 0x11 };

	byte[] pulseB = new byte[] { 0x1F, 0x53, 0x12 };
	byte[] pulseC = new byte[] { 0x1F, 0x53, 0x15 };
	byte[] drawerKick = buildDrawerKick();

	private static byte[] buildDrawerKick() {
		return new byte[] { 0x1F, 0x53, 0x17 };
	}

	byte[] pulseE = buildPulseE();

	private static byte[] buildPulseE() {
		return new byte[] { 0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E };
	}

	byte[] statusF = buildStatusF();
	private static byte[] buildStatusF() {
		return new byte[] { 0x37, 0x20, 0x00 };
	}

	byte[] qrCommand = buildQrCommand();

	private static byte[] buildQrCommand() {
		return new byte[] { 0x1D, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4F, 0x55, 0x54 };
	}

	byte[] cutCommandH = buildCutCommandH();

	private static byte[] buildCutCommandH() {
		return new byte[] { 0x1D, 0x28, 0x45, 0x0B, 0x00, 0x03 };
	}

	byte[] reset = new byte[] { 0x1F, 0x1F, 0x67, 0x43, 0x52 };

	byte[] resetJ = new byte[] { 0x1F, 0x1F, 0x6B, 0x03 };

	byte[] MSR_TRACK1_HEADER = charsetJ;

	byte[] MSR_TRACK2_HEADER = charsetK;

	byte[] MSR_TRACK12_HEADER = charsetM;

	byte[] MSR_TRACK3_HEADER = charsetL;

	byte[] MSR_TRACK23_HEADER = charsetN;

	byte[] MSR_TRACK123_HEADER = charsetO;

	byte[] MSR_FRAME_END = lineFeed2;

	byte[] MSR_ENCRYPTED_TRACK1_START = startCode1;

	byte[] MSR_ENCRYPTED_TRACK1_END = endCode1;

	byte[] MSR_ENCRYPTED_TRACK2_START = startCode2;

	byte[] MSR_ENCRYPTED_TRACK2_END = endCode2;

	byte[] MSR_ENCRYPTED_TRACK3_START = startCode3;

	byte[] MSR_ENCRYPTED_TRACK3_END = endCode3;

	byte[] DIRECT_IO_RESPONSE_PREFIX = printCommand;

	byte[] DIRECT_IO_EXPECTED_RESPONSE = statusF;

	// GS I n: manufacturer ID
	byte[] printerIdB = new byte[] { 0x1D, 0x49, 0x42 };

}
