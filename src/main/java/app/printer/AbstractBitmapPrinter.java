/*
 * Turns a bitmap or an image file into printer bytes: the image is rasterized, then prefixed with
 * the alignment command that matches the requested bitmap alignment. Barcode images, mode
 * configuration and images with options give null instead of bytes. Construction also marks
 * extended features off in the state shared with the superclass.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bxl.services.posprinter.PosPrinterState;

import java.nio.ByteBuffer;

import app.codec.EscPosRasterizer;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

// printer with basic bitmap capabilities
public abstract class AbstractBitmapPrinter extends CashDrawerBase implements PrinterPort {

	public AbstractBitmapPrinter(String model, PosPrinterState state, String address, String port) {
		super(model, state, address, port);
		// Runs after the superclass constructor, so this setting overrides whatever that
		// constructor left in the shared state.
		state.setExtendedFeatures(false);
	}

	@Override
	public byte[] getInitCommand() {
		return null;
	}

	@Override
	public byte[] buildDitheredBitmapCommand(Bitmap image, int width, int alignment, int threshold, int brightness) {
		// Brightness is not used; the image is rasterized at the given width and threshold with a
		// fixed density of 8.
		byte[] data = EscPosRasterizer.encodeBitmap(image, width, threshold, 8);
		// All three alignment sequences are three bytes long, so this size holds for whichever one
		// is chosen; 100 raster bytes give a 103-byte buffer.
		ByteBuffer buffer = ByteBuffer.allocate(PrinterCommands.alignLeft.length + data.length);
		switch (alignment) {
		case POSPrinterConst.PTR_BM_LEFT:
			buffer.put(PrinterCommands.alignLeft);
			break;
		case POSPrinterConst.PTR_BM_CENTER:
			buffer.put(PrinterCommands.alignCenter);
			break;
		case POSPrinterConst.PTR_BM_RIGHT:
			buffer.put(PrinterCommands.alignRight);
			break;
		default:
			// An unknown alignment throws here, after rasterizing, so no partial command is
			// returned.
			throw new IllegalArgumentException("Alignment is invalid or too big");
		}
		buffer.put(data);
		// The buffer is filled exactly, so the whole backing array is the command: alignment
		// first, then raster data.
		return buffer.array();
	}

	@Override
	public byte[] buildDitheredImageFile(String fileName, int width, int alignment, int threshold, int brightness) {
		// The file is decoded and handed to the bitmap path, so both entry points share the same
		// alignment and raster handling.
		return buildDitheredBitmapCommand(BitmapFactory.decodeFile(fileName), width, alignment, threshold, brightness);
	}

	@Override
	public byte[] buildBarcodeImage(String data, int symbology, int height, int width, int alignment, int textPosition) {
		// not supported
		return null;
	}

	@Override
	public byte[] configureMode(int flagsToClear) {
		// not supported
		return null;
	}

	@Override
	public byte[] buildImageWithOptions(String fileName, int alignment, int width, POSPrinter.BitmapOptions options) {
		// not supported
		return null;
	}
}
