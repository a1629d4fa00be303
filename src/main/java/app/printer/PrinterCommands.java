package app.printer;

// command byte sequences sent to the printer, and the reply frames it sends back
public interface PrinterCommands {

	// GS ( k: a 2D symbol function, its length, symbol and function bytes follow
	byte[] symbolCommand = new byte[] { 0x1D, 0x28, 0x6B };

	byte[] maxiCodeStore = new byte[] { 0x32, 0x50, 0x30 };

	byte[] maxiCodePrint = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x32, 0x51, 0x30 };

	byte[] dataMatrixModuleSize = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x33, 0x43 };

	byte[] dataMatrixStore = { 0x33, 0x50, 0x30 };

	byte[] dataMatrixPrint = new byte[] { 0x1D, 0x28, 0x6B,
			0x03, 0x00, 0x33, 0x51, 0x30 };

	byte[] msrCardStatusRequest = new byte[] { 0x08, 0x4D, 0x53, 0x02, 0x00, 0x35 };

	byte[] msrReaderStatusRequest = {
			0x1B, 0x4D, 0x49 };

	byte[] msrTrack1Header = new byte[] { 0x02, 0x41,
			0x31, 0x31, 0x1C };

	byte[] msrTrack2Header = new byte[] { 0x02, 0x42,
			0x31, 0x31, 0x1C };

	byte[] msrTrack3Header = new byte[] { 0x02,
			0x44, 0x31, 0x31, 0x1C };

	byte[] msrTrack12Header = new byte[] { 0x02, 0x43, 0x31, 0x31, 0x1C, 0x1C };

	byte[] msrTrack23Header = new byte[] { 0x02, 0x45,
			0x31, 0x31, 0x1C, 0x1C };

	byte[] msrTrack123Header = new byte[] { 0x02, 0x46,
			0x31, 0x31, 0x1C, 0x1C };

	byte[] msrFrameEnd = new byte[] { 0x03, 0x0D, 0x0A };

	///////////////////////////////////////////////////////////////
	// Start, End Blocks
	///////////////////////////////////////////////////////////////
	byte[] msrEncryptedTrack1Start = new byte[] { 0x53, 0x54, 0x41, 0x52, 0x54, 0x31 };

	byte[] msrEncryptedTrack1End = new byte[] { 0x45, 0x4E, 0x44, 0x31, 0x0D, 0x0A };

	byte[] msrEncryptedTrack2Start = new byte[] { 0x53, 0x54, 0x41, 0x52, 0x54, 0x32 };

	byte[] msrEncryptedTrack2End = new byte[] { 0x45, 0x4E, 0x44, 0x32, 0x0D, 0x0A };

	byte[] msrEncryptedTrack3Start = new byte[] { 0x53, 0x54, 0x41, 0x52, 0x54, 0x33 };

	byte[] msrEncryptedTrack3End = new byte[] { 0x45, 0x4E, 0x44, 0x33, 0x0D, 0x0A };

	///////////////////////////////////////////////////////////////
	// End of Start, End Blocks
	///////////////////////////////////////////////////////////////

	byte[] cutPaper = buildCutPaper();

	private static byte[] buildCutPaper() {
		return new byte[]{ 0x1D, 0x28, 0x45, 0x02, 0x00, 0x04, 0x08 };
	}

	byte[] msrReadTrackRequest = buildMsrReadTrackRequest();

	private static byte[] buildMsrReadTrackRequest() {
		return new byte[] { 0x08, 0x4D, 0x53, 0x02, 0x00, 0x34, 0x31 };
	}

	byte[] msrTrackModeRequest = new byte[] { 0x1D, 0x49, 0x62 };

	byte[] directIOReplyPrefix = buildDirectIOReplyPrefix();
	private static byte[] buildDirectIOReplyPrefix() {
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

	byte[] directIOExpectedReply = buildDirectIOExpectedReply();
	private static byte[] buildDirectIOExpectedReply() {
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

	// GS I n: manufacturer ID
	byte[] printerIdB = new byte[] { 0x1D, 0x49, 0x42 };

	// text, alignment, barcode, image and status bytes

	byte[] lineFeed = new byte[] { 0x0A };

	// ESC E n: bold off / on
	byte[] boldOff = new byte[] { 0x1B, 0x45, 0x00 };

	byte[] boldOn = new byte[] { 0x1B, 0x45, 0x01 };

	// ESC - n: underline off / on
	byte[] underlineOff = new byte[] { 0x1B, 0x2D, 0x00 };

	byte[] underlineTwoDot = new byte[] { 0x1B, 0x2D, 0x02 };

	// GS B n: reverse off / on
	byte[] reverseVideoOff = new byte[] { 0x1D, 0x42, 0x00 };

	byte[] reverseVideoOn = new byte[] { 0x1D, 0x42, 0x01 };

	// ESC G n: double strike off / on
	byte[] doubleStrikeOff = new byte[] { 0x1B, 0x47, 0x00 };

	byte[] doubleStrikeOn = new byte[] { 0x1B, 0x47, 0x01 };

	// GS ! n, the size byte follows
	byte[] charSizeCommand = new byte[] { 0x1D, 0x21 };

	// ESC M n: fonts A, B, C
	byte[] fontA = new byte[] { 0x1B, 0x4D, 0x00 };

	byte[] fontB = new byte[] { 0x1B, 0x4D, 0x01 };

	byte[] fontC = new byte[] { 0x1B, 0x4D, 0x02 };

	// ESC a n, all three the same length
	byte[] alignLeft = new byte[] { 0x1B, 0x61, 0x00 };

	byte[] alignCenter = new byte[] { 0x1B, 0x61, 0x01 };

	byte[] alignRight = new byte[] { 0x1B, 0x61, 0x02 };

	// GS h n / GS w n
	byte[] barHeightCommand = new byte[] { 0x1D, 0x68 };

	byte[] barWidthCommand = new byte[] { 0x1D, 0x77 };

	// GS f n: HRI font A / B
	byte[] hriFontA = new byte[] { 0x1D, 0x66, 0x00 };

	byte[] hriFontB = new byte[] { 0x1D, 0x66, 0x01 };

	// GS H n: HRI none / above / below
	byte[] hriNone = new byte[] { 0x1D, 0x48, 0x00 };

	byte[] hriAbove = new byte[] { 0x1D, 0x48, 0x01 };

	byte[] hriBelow = new byte[] { 0x1D, 0x48, 0x02 };

	// GS k m, the length byte and data follow
	byte[] barcodeUpcA = new byte[] { 0x1D, 0x6B, 0x41 };

	byte[] barcodeUpcE = new byte[] { 0x1D, 0x6B, 0x42 };

	byte[] barcodeEan13 = new byte[] { 0x1D, 0x6B, 0x43 };

	byte[] barcodeEan8 = new byte[] { 0x1D, 0x6B, 0x44 };

	byte[] barcodeCode39 = new byte[] { 0x1D, 0x6B, 0x45 };

	byte[] barcodeItf = new byte[] { 0x1D, 0x6B, 0x46 };

	byte[] barcodeCodabar = new byte[] { 0x1D, 0x6B, 0x47 };

	byte[] barcodeCode93 = new byte[] { 0x1D, 0x6B, 0x48 };

	byte[] barcodeCode128 = new byte[] { 0x1D, 0x6B, 0x49 };

	// PDF417: row height, module width, store, print
	byte[] pdf417RowHeight = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x30, 0x44 };

	byte[] pdf417ModuleWidth = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x30, 0x43 };

	byte[] pdf417Store = new byte[] { 0x30, 0x50, 0x30 };

	byte[] pdf417Print = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x30, 0x51, 0x30 };

	// QR code: module size, store, print
	byte[] qrModuleSize = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x31, 0x43 };

	byte[] qrStore = new byte[] { 0x31, 0x50, 0x30 };

	byte[] qrPrint = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x31, 0x51, 0x30 };

	// GS v 0 m, the width and height words follow
	byte[] bitImageCommand = new byte[] { 0x1D, 0x76, 0x30, 0x00 };

	// automatic status with no error bit set
	byte[] readyStatus = new byte[] { 0x10, 0x00, 0x00, 0x0F };

	// cut commands
	byte[] partialCutCommand = new byte[] { 0x1D, 0x56, 0x01 };

	byte[] fullCutCommand = new byte[] { 0x1D, 0x56, 0x00 };

}
