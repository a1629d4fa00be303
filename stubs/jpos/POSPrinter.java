// A small replacement for the part of the JavaPOS POSPrinter control that this library reads:
// only the bitmap options handed to the image printing path (PrinterBitmapCodec).
package jpos;

public class POSPrinter {
	// Options for printing an image file. The defaults leave the picture as it is.
	public static class BitmapOptions {
		// false: 1 bit per pixel raster; true: 8-bit grey data
		public boolean inGrayScale = false;
		// used only when the width changes: 0 = bilinear, 1 = nearest pixel, 2 = bicubic
		public int inResizeMode = 0;
		// -255..255, 0 = unchanged
		public int inBrightness = 0;
		// -100..100, 0 = unchanged
		public int inContrast = 0;
		// below 0 = plain threshold, 0..6 = a dither method (see CxImage.dither)
		public int inDitherMethod = -1;
	}
}
