package app.printer;

import android.graphics.Bitmap;

import com.bxl.services.posprinter.PosPrinterState;

import java.nio.ByteBuffer;

import app.codec.BarcodeEncoder;
import app.codec.CodePages;
import app.codec.EscPosRasterizer;
import app.codec.EscapeCodec;
import app.codec.PrinterBitmapCodec;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

// command handler of one printer model: builds the bytes for the printer state it was made with
public abstract class PosPrinterBase implements PrinterPort {

	private final PosPrinterState state;

	// the model name and the connection's address and port are not needed to build commands
	public PosPrinterBase(String model, PosPrinterState state, String address, String port) {
		// Kept by reference, so values the subclass constructors set after this call are the ones
		// read at build time.
		this.state = state;
	}

	public PosPrinterState getState() {
		return state;
	}

	public int getPrinterState() {
		return state.getState();
	}

	// called after a packet that asks for acknowledgement has been sent
	public void onPacketAcknowledged() {
	}

	public byte[] getDrawerCommand() {
		return PrinterCommands.drawerKick;
	}

	public byte[] getCutCommand() {
		return PrinterCommands.cutPaper;
	}

	public byte[] getResetCommand() {
		return PrinterCommands.reset;
	}

	// frames data for the card reader: the frame header, the length as two bytes (low first), the data
	public byte[] prepareData(byte[] data) {
		// With a header of n bytes and 300 data bytes the frame is n + 302 bytes long.
		ByteBuffer buffer = ByteBuffer.allocate(PrinterCommands.resetJ.length + 2 + data.length);
		buffer.put(PrinterCommands.resetJ);
		// 300 bytes gives 0x2C then 0x01; only lengths up to 65535 fit in the two bytes.
		buffer.put((byte) (data.length % 256));
		buffer.put((byte) (data.length / 256));
		buffer.put(data);
		return buffer.array();
	}

	@Override
	public byte[] buildTextBytes(String text) {
		// The code page is read from the state on each call, so changing it affects the next text
		// built.
		return EscapeCodec.encodeText(text, CodePages.charsetForCodePage(state.getCharacterSet()), null, null, false);
	}

	@Override
	public byte[] buildBarcodeImage(String data, int symbology, int height, int width, int alignment, int textPosition) {
		return BarcodeEncoder.encodeBarcode(data, symbology, height, width, alignment, textPosition);
	}

	@Override
	public byte[] buildDitheredImageFile(String fileName, int width, int alignment, int threshold, int brightness) {
		return EscPosRasterizer.encodeFile(fileName, width, alignment, state.getLineWidth(), state.isExtendedFeatures(), threshold);
	}

	@Override
	public byte[] buildDitheredBitmapCommand(Bitmap image, int width, int alignment, int threshold, int brightness) {
		return EscPosRasterizer.encodeWithHeader(image, width, alignment, state.getLineWidth(), state.isExtendedFeatures(), threshold);
	}

	// like the dithered forms, a width below 0 or past the paper takes the line width
	@Override
	public byte[] buildImageWithOptions(String fileName, int alignment, int width, POSPrinter.BitmapOptions options) {
		int lineWidth = state.getLineWidth();
		// On a 576-dot line, -1 and 600 both become 576; 0 passes through as 0.
		return PrinterBitmapCodec.encode(fileName, width < 0 || width > lineWidth ? lineWidth : width, alignment, options);
	}

	// 100 is a full cut, any other percentage a partial cut
	@Override
	public byte[] getCommandFor(int percentage) {
		return percentage == POSPrinterConst.PTR_CP_FULLCUT ? PrinterCommands.fullCutCommand : PrinterCommands.partialCutCommand;
	}

	// ESC @
	@Override
	public byte[] getInitCommand() {
		// A new array on each call, so a caller may change it.
		return new byte[] { 0x1B, 0x40 };
	}

	// ESC ! 0 clears the print mode flags
	@Override
	public byte[] configureMode(int flagsToClear) {
		return new byte[] { 0x1B, 0x21, 0x00 };
	}
}
