/*
 * Declares the byte-producing operations that a printer model supplies for text, images, barcodes,
 * percentages, initialization and mode flags. Each returns a command sequence, and an
 * implementation may return null where a model offers nothing.
 */
package app.printer;

import android.graphics.Bitmap;

import jpos.POSPrinter;

/**
 * The command building methods that each printer model may override.
 */
public interface PrinterPort {

	byte[] buildTextBytes(String text);

	byte[] buildBarcodeImage(String data, int symbology, int height, int width, int alignment, int textPosition);

	byte[] buildDitheredImageFile(String fileName, int width, int alignment, int threshold, int brightness);

	byte[] buildDitheredBitmapCommand(Bitmap image, int width, int alignment, int threshold, int brightness);

	byte[] buildImageWithOptions(String fileName, int alignment, int width, POSPrinter.BitmapOptions options);

	byte[] getCommandFor(int percentage);

	byte[] getInitCommand();

	byte[] configureMode(int flagsToClear);
}

