package app.printer;

import android.graphics.Bitmap;

import jpos.POSPrinter;

// cut commands, and the command building methods that each printer model may override
public interface PrinterCommands2 {

	byte[] partialCutCommand = new byte[] { 0x1D, 0x56, 0x01 };

	byte[] fullCutCommand = new byte[] { 0x1D, 0x56, 0x00 };

	byte[] buildTextBytes(String text);

	byte[] buildBarcodeImage(String data, int symbology, int height, int width, int alignment, int textPosition);

	byte[] buildDitheredImageFile(String fileName, int width, int alignment, int threshold, int brightness);

	byte[] buildDitheredBitmapCommand(Bitmap image, int width, int alignment, int threshold, int brightness);

	byte[] buildImageWithOptions(String fileName, int alignment, int width, POSPrinter.BitmapOptions options);

	byte[] getCommandFor(int command);

	byte[] getInitCommand();

	byte[] configureMode(int flagsToClear);
}
