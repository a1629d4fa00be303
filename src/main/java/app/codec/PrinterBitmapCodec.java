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
    private static int imageTypeFor(String str) {
        // Only the text from the last dot onward is used; a name with no dot is passed on whole.
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str.substring(Math.max(str.lastIndexOf('.'), 0)));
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
        // Unknown extensions map to -1.
        return fileExtensionFromUrl.equalsIgnoreCase("ras") ? 15 : -1;
    }

    public static byte[] encode(String str, int i, int i2, POSPrinter.BitmapOptions bitmapOptions) {
        try {
            try {
                // Fails early when the CxImage library is not available
                Class.forName("com.bxl.cximage.CxImage");
                if (str == null || str.length() == 0 || !new File(str).exists()) {
                    throw new IllegalArgumentException("Invalid file name.");
                }
                byte[] decodeAndProcess = decodeAndProcess(str, i, i2, bitmapOptions);
                if (decodeAndProcess == null) {
                    return null;
                }
                int bufferSize = RleEncoder.bufferSize;
                // Grayscale output is sized exactly as the alignment command plus the pixel data;
                // this assumes all three alignment commands are the same length as alignLeft.
                ByteBuffer allocate = ByteBuffer.allocate(bitmapOptions.inGrayScale ? PrinterCommands.alignLeft.length + decodeAndProcess.length : bufferSize);
                // Only -1, -2 and -3 are accepted, as left, center and right, and any other value
                // fails after the image has already been decoded.
                if (i2 == POSPrinterConst.PTR_BM_RIGHT) {
                    allocate.put(PrinterCommands.alignRight);
                } else if (i2 == POSPrinterConst.PTR_BM_CENTER) {
                    allocate.put(PrinterCommands.alignCenter);
                } else if (i2 == POSPrinterConst.PTR_BM_LEFT) {
                    allocate.put(PrinterCommands.alignLeft);
                } else {
                    throw new IllegalArgumentException("Alignment is invalid or too big");
                }
                if (bitmapOptions.inGrayScale) {
                    allocate.put(decodeAndProcess);
                    return allocate.array();
                }
                // The row count follows from the rows decodeAndProcess wrote, each i bits rounded up
                RleEncoder.encode(decodeAndProcess, i, decodeAndProcess.length / (i / 8 + (i % 8 == 0 ? 0 : 1)), allocate);
                // Only the bytes RleEncoder actually wrote are kept, dropping the unused tail of
                // the fixed-size buffer.
                return ByteArrays.copyRange(allocate.array(), 0, allocate.position());
            } catch (ClassNotFoundException e) {
                throw e;
            }
        } catch (Throwable th) {
            // Checked exceptions, including ClassNotFoundException when the CxImage class is
            // absent, propagate unchanged to the caller even though encode declares none.
            throw sneakyThrow(th);
        }
    }

    private static byte[] decodeAndProcess(String str, int i, int i2, POSPrinter.BitmapOptions bitmapOptions) {
        byte[] bArr = null;
        CxImage cxImage = new CxImage();
        // A file that fails to load or is invalid yields null, which encode returns as null rather
        // than throwing.
        if (cxImage.load(str, imageTypeFor(str)) && cxImage.isValid()) {
            cxImage.flip();
            int width = cxImage.getWidth();
            int height = cxImage.getHeight();
            if (i != width) {
                int i3 = bitmapOptions.inResizeMode;
                if (i3 >= 0 && i3 <= 2) {
                    double d = (double) i;
                    Double.isNaN(d);
                    double d2 = (double) width;
                    Double.isNaN(d2);
                    double d3 = (double) height;
                    Double.isNaN(d3);
                    // The height keeps the aspect ratio: a 400x300 source resampled to width 200
                    // becomes 200 / 400 * 300 = 150 rows.
                    cxImage.resample(i, (int) ((d / d2) * d3), i3);
                } else {
                    throw new IllegalArgumentException("Invalid resize mode.");
                }
            }
            int i4 = bitmapOptions.inBrightness;
            if (i4 < -255 || i4 > 255) {
                throw new IllegalArgumentException("Invalid brightness value.");
            }
            int i5 = bitmapOptions.inContrast;
            if (i5 < -100 || i5 > 100) {
                throw new IllegalArgumentException("Invalid contrast value.");
            }
            cxImage.light(i4, i5);
            if (!bitmapOptions.inGrayScale) {
                // Monochrome output is inverted before reducing to 1 bit per pixel, so the pixels
                // that should print end up set.
                cxImage.negative();
                int i6 = bitmapOptions.inDitherMethod;
                // A negative dither method means plain reduction to 1 bit per pixel, 0 to 6 select
                // a dither, and 7 or more are rejected.
                if (i6 < 0) {
                    if (cxImage.getBpp() > 1) {
                        cxImage.decreaseBpp(1, false, null, 2);
                    }
                } else if (i6 < 7) {
                    cxImage.dither(i6);
                } else {
                    throw new IllegalArgumentException("Invalid dither method.");
                }
                cxImage.getWidth();
                // The height after resampling; encode takes the row count from the bytes returned.
                int bitmapHeight = cxImage.getHeight();
                // Each row takes the width in bits rounded up to whole bytes: a width of 50 gives
                // 50 / 8 = 6 plus 1 for the remainder, so 7 bytes per row.
                ByteBuffer allocate = ByteBuffer.allocate((i / 8 + (i % 8 == 0 ? 0 : 1)) * bitmapHeight);
                for (int i7 = 0; i7 < bitmapHeight; i7++) {
                    allocate.put(cxImage.getBits(i7));
                }
                bArr = allocate.array();
            } else {
                bArr = cxImage.grayScale();
            }
        }
        cxImage.destroy();
        return bArr;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
