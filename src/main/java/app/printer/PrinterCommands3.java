package app.printer;

// text, alignment, barcode, image and status bytes
public interface PrinterCommands3 {

	byte[] lineFeed = new byte[] { 0x0A };

	// ESC E n: bold off / on
	byte[] boldOnCommand = new byte[] { 0x1B, 0x45, 0x00 };

	byte[] boldOnFlag = new byte[] { 0x1B, 0x45, 0x01 };

	// ESC - n: underline off / on
	byte[] charSetCommand = new byte[] { 0x1B, 0x2D, 0x00 };

	byte[] underlineTwoDot = new byte[] { 0x1B, 0x2D, 0x02 };

	// GS B n: reverse off / on
	byte[] reverseVideoCommand = new byte[] { 0x1D, 0x42, 0x00 };

	byte[] reverseVideoOn = new byte[] { 0x1D, 0x42, 0x01 };

	// ESC G n: double strike off / on
	byte[] doubleStrikeCommand = new byte[] { 0x1B, 0x47, 0x00 };

	byte[] doubleStrikeOn = new byte[] { 0x1B, 0x47, 0x01 };

	// GS ! n, the size byte follows
	byte[] charSizeCommand = new byte[] { 0x1D, 0x21 };

	// ESC M n: fonts A, B, C
	byte[] fontSelectCommand = new byte[] { 0x1B, 0x4D, 0x00 };

	byte[] fontB = new byte[] { 0x1B, 0x4D, 0x01 };

	byte[] fontC = new byte[] { 0x1B, 0x4D, 0x02 };

	// ESC a n, all three the same length
	byte[] alignLeft = new byte[] { 0x1B, 0x61, 0x00 };

	byte[] alignCenter = new byte[] { 0x1B, 0x61, 0x01 };

	byte[] alignRight = new byte[] { 0x1B, 0x61, 0x02 };

	// barcode alignment, picked by -1, -2 (center) and -3 (right)
	byte[] alignmentLeft = new byte[] { 0x1B, 0x61, 0x00 };

	byte[] alignmentRight = new byte[] { 0x1B, 0x61, 0x01 };

	byte[] alignmentCenter = new byte[] { 0x1B, 0x61, 0x02 };

	// GS h n / GS w n
	byte[] barHeightCommand = new byte[] { 0x1D, 0x68 };

	byte[] barWidthCommand = new byte[] { 0x1D, 0x77 };

	// GS f n: HRI font A / B
	byte[] hriFontCommand = new byte[] { 0x1D, 0x66, 0x00 };

	byte[] hriFontB = new byte[] { 0x1D, 0x66, 0x01 };

	// GS H n: HRI none / above / below
	byte[] hriPrefix = new byte[] { 0x1D, 0x48, 0x00 };

	byte[] hriAbove = new byte[] { 0x1D, 0x48, 0x01 };

	byte[] hriBelow = new byte[] { 0x1D, 0x48, 0x02 };

	// GS k m, the length byte and data follow
	byte[] barcodeTypeA = new byte[] { 0x1D, 0x6B, 0x41 };

	byte[] barcodeTypeB = new byte[] { 0x1D, 0x6B, 0x42 };

	byte[] barcodeTypeC = new byte[] { 0x1D, 0x6B, 0x43 };

	byte[] barcodeTypeD = new byte[] { 0x1D, 0x6B, 0x44 };

	byte[] barcodeTypeE = new byte[] { 0x1D, 0x6B, 0x45 };

	byte[] barcodeTypeF = new byte[] { 0x1D, 0x6B, 0x46 };

	byte[] barcodeTypeG = new byte[] { 0x1D, 0x6B, 0x47 };

	byte[] barcodeTypeH = new byte[] { 0x1D, 0x6B, 0x48 };

	byte[] barcodeTypeI = new byte[] { 0x1D, 0x6B, 0x49 };

	// PDF417: row height, module width, store, print
	byte[] barcodeCommandD = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x30, 0x44 };

	byte[] barcodeCommandC = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x30, 0x43 };

	byte[] qrCodeSizeCommand = new byte[] { 0x1D, 0x28, 0x6B };

	byte[] barcodeIdPrefix = new byte[] { 0x30, 0x50, 0x30 };

	byte[] barcodeCommandQ = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x30, 0x51, 0x30 };

	// QR code: module size, store, print
	byte[] barcodeCommandPrintA = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x31, 0x43 };

	byte[] barcodeCommandE = new byte[] { 0x1D, 0x28, 0x6B };

	byte[] barcodeTypePrefix = new byte[] { 0x31, 0x50, 0x30 };

	byte[] barcodeCommandQ1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03,
			0x00, 0x31, 0x51, 0x30 };

	// GS v 0 m, the width and height words follow
	byte[] bitImageCommand = new byte[] { 0x1D, 0x76, 0x30, 0x00 };

	// automatic status with no error bit set
	byte[] pulseCommand = new byte[] { 0x10, 0x00, 0x00, 0x0F };

	byte[] READY_STATUS = pulseCommand;

}
