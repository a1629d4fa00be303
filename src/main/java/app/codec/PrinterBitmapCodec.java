/*
 * Converts an image file into a byte sequence for a receipt printer. encode checks the file name,
 * then decodeAndProcess loads the image with CxImage, scales it to printWidth, applies brightness
 * and contrast, and returns either grayscale bytes or packed one-bit rows. encode puts an
 * alignment command in front; the one-bit rows are run-length encoded by RleEncoder. A failed load
 * yields null. Every throwable is rethrown unchanged through sneakyThrow.
 */
package app.codec;

import android.webkit.MimeTypeMap;

import com.bxl.cximage.CxImage;

import app.printer.PrinterCommands;
import app.util.bytes.ByteArrays;

import java.io.File;
import java.nio.ByteBuffer;

import jpos.POSPrinter;
import jpos.POSPrinterConst;

public final class PrinterBitmapCodec {
    /**
     * Maps the file extension to the numeric type code passed to CxImage.load, or -1 when the
     * extension is unknown or missing. Comparisons ignore case, so "JPG" gives 3 while "jpeg"
     * matches nothing and gives -1.
     */
    private static int imageTypeFor(String fileName) {
        // Only the text from the last dot onward is used; a name with no dot is passed on whole.
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(fileName.substring(Math.max(fileName.lastIndexOf('.'), 0)));
        if (fileExtensionFromUrl == null) {
            return -1;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("bmp")) {
            return 1;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("gif")) {
            return 2;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("ico")) {
            return 5;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("tga")) {
            return 7;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("jpg")) {
            return 3;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("tif") || fileExtensionFromUrl.equalsIgnoreCase("tiff")) {
            return 6;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("png")) {
            return 4;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("wbmp")) {
            return 9;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("pcx")) {
            return 8;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("j2k") || fileExtensionFromUrl.equalsIgnoreCase("jp2")) {
            return 11;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("jpc")) {
            return 12;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("pgx")) {
            return 13;
        }
        if (fileExtensionFromUrl.equalsIgnoreCase("pnm")) {
            return 14;
        }
        return fileExtensionFromUrl.equalsIgnoreCase("ras") ? 15 : -1;
    }

    /**
     * Returns null when the image cannot be loaded or is invalid. A null, empty or missing file,
     * an unknown alignment, or any option outside its range raises IllegalArgumentException.
     */
    public static byte[] encode(String fileName, int printWidth, int alignment, POSPrinter.BitmapOptions bitmapOptions) {
        try {
            try {
                // Fails early when the CxImage library is not available
                Class.forName("com.bxl.cximage.CxImage");
                if (fileName == null || fileName.length() == 0 || !new File(fileName).exists()) {
                    throw new IllegalArgumentException("Invalid file name.");
                }
                byte[] imageBytes = decodeAndProcess(fileName, printWidth, alignment, bitmapOptions);
                if (imageBytes == null) {
                    return null;
                }
                // The grayscale buffer holds exactly one alignment command plus the image bytes.
                // The one-bit path uses the fixed RleEncoder.bufferSize, which the encoded output
                // must fit.
                ByteBuffer buffer = ByteBuffer.allocate(bitmapOptions.inGrayScale ? PrinterCommands.alignLeft.length + imageBytes.length : RleEncoder.bufferSize);
                // Alignment is validated only after the image has been decoded.
                if (alignment == POSPrinterConst.PTR_BM_RIGHT) {
                    buffer.put(PrinterCommands.alignRight);
                } else if (alignment == POSPrinterConst.PTR_BM_CENTER) {
                    buffer.put(PrinterCommands.alignCenter);
                } else if (alignment == POSPrinterConst.PTR_BM_LEFT) {
                    buffer.put(PrinterCommands.alignLeft);
                } else {
                    throw new IllegalArgumentException("Alignment is invalid or too big");
                }
                if (bitmapOptions.inGrayScale) {
                    buffer.put(imageBytes);
                    return buffer.array();
                }
                // The row count follows from the rows decodeAndProcess wrote, each printWidth bits rounded up
                RleEncoder.encode(imageBytes, printWidth, imageBytes.length / (printWidth / 8 + (printWidth % 8 == 0 ? 0 : 1)), buffer);
                // Keeps only the bytes actually written, not the whole fixed-size buffer.
                return ByteArrays.copyRange(buffer.array(), 0, buffer.position());
            } catch (ClassNotFoundException e) {
                throw e;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static byte[] decodeAndProcess(String fileName, int printWidth, int alignment, POSPrinter.BitmapOptions bitmapOptions) {
        byte[] imageBytes = null;
        CxImage cxImage = new CxImage();
        // On a failed load or an invalid image, all processing is skipped and null is returned
        // after destroy.
        if (cxImage.load(fileName, imageTypeFor(fileName)) && cxImage.isValid()) {
            cxImage.flip();
            int width = cxImage.getWidth();
            int height = cxImage.getHeight();
            // Resampling keeps the aspect ratio. Example: a 400x300 image with printWidth 576
            // becomes 576 x (576/400 x 300) = 576x432. Only resize modes 0 to 2 are accepted.
            if (printWidth != width) {
                int resizeMode = bitmapOptions.inResizeMode;
                if (resizeMode >= 0 && resizeMode <= 2) {
                    double targetWidth = printWidth;
                    Double.isNaN(targetWidth);
                    double sourceWidth = width;
                    Double.isNaN(sourceWidth);
                    double sourceHeight = height;
                    Double.isNaN(sourceHeight);
                    cxImage.resample(printWidth, (int) ((targetWidth / sourceWidth) * sourceHeight), resizeMode);
                } else {
                    throw new IllegalArgumentException("Invalid resize mode.");
                }
            }
            int brightness = bitmapOptions.inBrightness;
            // Brightness must be in -255..255 and contrast in -100..100. These ranges are checked
            // only after loading and resampling.
            if (brightness < -255 || brightness > 255) {
                throw new IllegalArgumentException("Invalid brightness value.");
            }
            int contrast = bitmapOptions.inContrast;
            if (contrast < -100 || contrast > 100) {
                throw new IllegalArgumentException("Invalid contrast value.");
            }
            cxImage.light(brightness, contrast);
            // One-bit path: the image is inverted, then reduced either by decreaseBpp when the
            // dither method is negative or by one of dither methods 0 to 6.
            if (!bitmapOptions.inGrayScale) {
                cxImage.negative();
                int ditherMethod = bitmapOptions.inDitherMethod;
                if (ditherMethod < 0) {
                    if (cxImage.getBpp() > 1) {
                        cxImage.decreaseBpp(1, false, null, 2);
                    }
                } else if (ditherMethod < 7) {
                    cxImage.dither(ditherMethod);
                } else {
                    throw new IllegalArgumentException("Invalid dither method.");
                }
                cxImage.getWidth();
                // The height after resampling; encode takes the row count from the bytes returned.
                int bitmapHeight = cxImage.getHeight();
                // Bytes per row are printWidth/8 rounded up. The put at the next lines throws
                // BufferOverflowException if the rows returned by getBits add up to more than this
                // size.
                ByteBuffer buffer = ByteBuffer.allocate((printWidth / 8 + (printWidth % 8 == 0 ? 0 : 1)) * bitmapHeight);
                for (int row = 0; row < bitmapHeight; row++) {
                    buffer.put(cxImage.getBits(row));
                }
                imageBytes = buffer.array();
            } else {
                // The grayscale path skips inversion and dithering.
                imageBytes = cxImage.grayScale();
            }
        }
        // Reached on both the loaded and failed paths, but not when a validation exception is
        // thrown above it.
        cxImage.destroy();
        return imageBytes;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the type parameter lets a checked throwable pass without being declared, and
        // the return type lets callers write "throw sneakyThrow(th)".
        throw (T) thrown;
    }
}
