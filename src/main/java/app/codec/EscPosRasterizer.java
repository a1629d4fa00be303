/*
 * Turns an Android bitmap into dot bytes for an ESC/POS-style printer. The image is scaled,
 * flattened onto white, expanded to four bytes per pixel, grayed, optionally equalized,
 * error-diffusion dithered, then thresholded to one bit per dot. toEscRaster packs ESC * bands
 * with a feed after each, while toGsRaster packs bare row-major bits that encodeWithHeader
 * prefixes with alignment and a size header or hands to RleEncoder. encodeScaled prefers an OpenCV
 * resize and falls back to the Canvas path; every helper shares the same 4-byte layout with gray
 * copied into the first three bytes.
 */
package app.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import jpos.POSPrinterConst;

import app.printer.PrinterCommands;
import app.util.bytes.ByteArrays;

public final class EscPosRasterizer {
    /**
     * Returns 1, meaning a printed dot, when any channel is at or below a_threshold percent of
     * 255. For example 50 gives cutoff 127, so gray 127 prints and 128 does not; toGsRaster tests
     * strictly below instead, so the two packers differ exactly at the cutoff.
     */
    private static byte thresholdPixel(byte a_red, byte a_green, byte a_blue, int a_threshold) {
        final int cutoff = (a_threshold * 0xFF) / 100;

        if (toUnsigned(a_red) <= cutoff || toUnsigned(a_green) <= cutoff || toUnsigned(a_blue) <= cutoff) {
            return 0x1;
        }
        return 0x0;
    }   //  thresholdPixel(byte, byte, byte, int)

    /**
     * Reads a signed Java byte as 0..255, e.g. -56 becomes 200; the pixel buffers hold 0..255 in
     * signed bytes, so every read goes through this.
     */
    static int toUnsigned(byte a_byte) {
        return a_byte & 0xFF;
    }   //  toUnsigned(byte)

    //  number of bytes holding one row of pixels, one bit per pixel
    private static int bytesPerRow(int a_WidthPx) {
        // Rounds up to whole bytes, e.g. 385 px gives 48 + 1 = 49; the last byte's unused bits are
        // padding.
        return a_WidthPx / 8 + ((a_WidthPx % 8 != 0) ? 1 : 0);
    }

    /**
     * <p>Return the scaled image height.</p>
     */

    private static int scaledHeight(Bitmap a_bitmap, int a_printWidthPx) {
        final int originalWidth = a_bitmap.getWidth();
        final int originalHeight = a_bitmap.getHeight();

        // Multiplies before dividing to keep the aspect ratio with truncation, e.g. 800x600 at 384
        // px wide gives 384*600/800 = 288 rows; a zero source width throws ArithmeticException.
        return a_printWidthPx * originalHeight / originalWidth;
    }  //  scaledHeight(Bitmap, int)

    /**
     * Works in place on the 4-byte-per-pixel buffer from unpackRgb565, not on packed RGB_565
     * despite the parameter name. The first three bytes of each pixel get one luminance value and
     * the fourth is untouched; with equalization on, grays are then remapped through the
     * cumulative histogram to spread over 0..255.
     */
    private static void toGrayscale(byte[] a_rgb565Bytes, int width, int height, boolean isNeedToEqualizeHisto) {
        final float BITS_TO_BYTE = 255.0f;
        final double LUMINANCE_RED = 0.2125;
        final double LUMINANCE_GREEN = 0.7154;
        final double LUMINANCE_BLUE = 0.0721;
        final float equalizeHistogramFactor = (float) (255.0 / (width * height));
        int luminance = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int[] histogram = new int[(int)BITS_TO_BYTE + 1];
        int idxPix0 = 0;
        int idxPix1 = idxPix0 + 1;
        int idxPix2 = idxPix1 + 1;

        //  step 0. rgb565 to grayscale
        for (int y = 0 ; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                idxPix0 = (y * width + x) * 4;
                idxPix1 = idxPix0 + 1;
                idxPix2 = idxPix1 + 1;
                r = toUnsigned(a_rgb565Bytes[idxPix0]);
                g = toUnsigned(a_rgb565Bytes[idxPix1]);
                b = toUnsigned(a_rgb565Bytes[idxPix2]);
                luminance = (int)(r * LUMINANCE_RED + g * LUMINANCE_GREEN + b * LUMINANCE_BLUE);
                a_rgb565Bytes[idxPix0] = (byte)luminance;
                a_rgb565Bytes[idxPix1] = a_rgb565Bytes[idxPix0];
                a_rgb565Bytes[idxPix2] = a_rgb565Bytes[idxPix0];
                histogram[toUnsigned(a_rgb565Bytes[idxPix0])] += 1;
            }   //  for
        }   //  for

        //  step 1. equalize histogram
        if (isNeedToEqualizeHisto) {
            // Running totals: histogram[v] becomes the count of pixels with gray at most v.
            for (int i = 1; i < BITS_TO_BYTE + 1; ++i) {
                histogram[i] += histogram[i - 1];
            }

            for (int y = 0 ; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    idxPix0 = (y * width + x) * 4;
                    idxPix1 = idxPix0 + 1;
                    idxPix2 = idxPix1 + 1;
                    // Each gray becomes its cumulative share of all pixels times 255: with 100
                    // pixels, a running total of 50 gives round(50*2.55) = 128, and the brightest
                    // value present maps to 255, stored as byte -1.
                    a_rgb565Bytes[idxPix0] = (byte)Math.round(histogram[toUnsigned(a_rgb565Bytes[idxPix0])] * equalizeHistogramFactor);
                    a_rgb565Bytes[idxPix0] = a_rgb565Bytes[idxPix0] > 0xFF ? (byte)0xFF : a_rgb565Bytes[idxPix0];
                    a_rgb565Bytes[idxPix1] = a_rgb565Bytes[idxPix0];
                    a_rgb565Bytes[idxPix2] = a_rgb565Bytes[idxPix0];
                }   //  for
            }   //  for
        }   //  if ()
    }  //  toGrayscale(byte[], int, int, boolean)

    private static byte[] renderToRgb565(Bitmap a_bitmap, int a_width, int a_height) {
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(a_bitmap, a_width, a_height, true);
        final Bitmap rgb565Bitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();

        paint.setDither(false);

        Paint paintWhiteBackground = new Paint();

        paintWhiteBackground.setColor(Color.WHITE);

        Canvas canvas = new Canvas();

        canvas.setBitmap(rgb565Bitmap);
        // White is painted first and the image drawn over it, so transparent source pixels end up
        // white and later print no dot.
        canvas.drawRect(0.0f, 0.0f, a_width, a_height, paintWhiteBackground);
        canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, paint);

        // Recycling is skipped when the scaled bitmap is the caller's own instance, which
        // Bitmap.createScaledBitmap can return when no resize is needed.
        if (scaledBitmap.hashCode() != a_bitmap.hashCode()) {
            scaledBitmap.recycle();
        }

        final ByteBuffer buffer = ByteBuffer.allocate(a_width * a_height * 2);

        rgb565Bitmap.copyPixelsToBuffer(buffer);

        if (a_bitmap.hashCode() != rgb565Bitmap.hashCode()) {
            rgb565Bitmap.recycle();
        }

        ((Buffer) buffer).position(0);

        final byte[] array = buffer.array();
        // copyPixelsToBuffer leaves the position at the end, so after the rewind remaining()
        // reports the full byte count that unpackRgb565 walks.
        final int remaining = buffer.remaining();
        final byte[] rgb565Bytes = unpackRgb565(array, remaining, a_width, a_height);

        ((Buffer) buffer).clear();

        return rgb565Bytes;
    }  //  renderToRgb565(Bitmap, int, int)

    /**
     * <p>
     * Encode bitmap to byte array using <code>threshold</code> and <code>density</code>.
     * @param a_width is the output width in pixels
     * @param a_threshold - percent from 0xFF; values of 10000 and above also enable histogram equalization
     * @param a_density 8 or 24 selects ESC * bit image output, any other value GS v 0 raster output
     */

    public static byte[] encodeBitmap(Bitmap a_bitmap, int a_width, int a_threshold, int a_density) {
        boolean equalizeHisto;
        int dtrDither;

        // Threshold values from 10000 up act as a flag: the excess is the percent and the path
        // switches to equalization with two-level dithering, e.g. 10050 means 50 percent with
        // equalization, while plain 50 gets four-level dithering without it.
        if (a_threshold >= 10000) {
            a_threshold -= 10000;
            equalizeHisto = true;
            dtrDither = 1;
        } else {
            equalizeHisto = false;
            dtrDither = 2;
        }
        // Zero is raised to 1 because toGsRaster treats a threshold of 0 as a dot for every pixel;
        // 1 gives cutoff 2.
        if (a_threshold == 0) {
            a_threshold = 1;
        }

        final int height = scaledHeight(a_bitmap, a_width);
        final byte[] pixels = renderToRgb565(a_bitmap, a_width, height);
        byte[] output;

        // Order matters: dithering reads only the first byte of each pixel, so luminance must
        // already be there, and both packers threshold the dithered values.
        toGrayscale(pixels, a_width, height, equalizeHisto);
        ditherFloydSteinberg(pixels, a_width, height, dtrDither);

        // Only 8 and 24 produce ESC * bands; any other value, such as 0, yields headerless raster
        // bits.
        switch (a_density) {
        case 8:
        case 24:
            output = toEscRaster(pixels, a_width, height, a_threshold, a_density);
            break;

        default:
            output = toGsRaster(pixels, a_width, height, a_threshold, false);
        }   //  switch ()

        return output;
    }  //  encodeBitmap(Bitmap, int, int, int)

    /**
     * <p>Encode scaled bitmap into printer binary format. Scales input image to <code>a_widthPixels</code> x <code>a_height</code>.</p>
     */

    public static byte[] encodeScaled(Bitmap a_bitmap, int a_widthPixels, int a_height, int a_threshold, int a_density) {
        // The caller fixes both dimensions, so no aspect ratio is enforced here.
        if (a_threshold == 0) {
            a_threshold = 1;
        }

        byte[] output;
        byte[] pixels = null;

        // The OpenCV result is already gray in the same 4-byte layout but is not dithered, and its
        // threshold is not clamped.
        pixels = resizeWithOpenCv(a_bitmap, a_widthPixels, a_height);

        if (pixels == null) {
            //  fallback without OpenCV

            if (a_threshold < 13) {
                a_threshold = 13;
            }
            if (a_threshold > 88) {
                a_threshold = 88;
            }

            pixels = renderToRgb565(a_bitmap, a_widthPixels, a_height);

            toGrayscale(pixels, a_widthPixels, a_height, false);
            ditherFloydSteinberg(pixels, a_widthPixels, a_height, 2);
        }   //  if ()

        switch (a_density) {
            case 8:
            case 24:
                output = EscPosRasterizer.toEscRaster(pixels, a_widthPixels, a_height, a_threshold, a_density);
                break;

            default:
                output = EscPosRasterizer.toGsRaster(pixels, a_widthPixels, a_height, a_threshold, false);
                break;
        }   //  switch ()

        return output;
    }   //  encodeScaled(Bitmap, int, int, int, int)

    /**
     * <p>Encode the image with header.</p>
     */

    public static byte[] encodeWithHeader(Bitmap a_bitmap, int a_widthPixels, int a_align, int a_maxWidth, boolean a_compress, int a_thres) {
        // encodeFile passes a null bitmap here when decoding fails.
        if (a_bitmap == null) {
            throw new IllegalArgumentException("fileName was not found");
        }

        // A negative or over-wide request falls back to a_maxWidth, e.g. -1 or 600 with a maximum
        // of 384 both give 384.
        final int outputWidthPixels = a_widthPixels < 0 || a_widthPixels > a_maxWidth ? a_maxWidth : a_widthPixels;
        final int outputHeightPixels = scaledHeight(a_bitmap, outputWidthPixels);

        if (a_compress) {
            // Compressed path: alignment command, then the RLE form of the headerless raster bits,
            // trimmed to the bytes actually written.
            ByteBuffer compressedBuffer = ByteBuffer.allocate(RleEncoder.bufferSize);

            switch (a_align) {
                case POSPrinterConst.PTR_BM_RIGHT:
                    compressedBuffer.put(PrinterCommands.alignRight);
                    break;

                case POSPrinterConst.PTR_BM_CENTER:
                    compressedBuffer.put(PrinterCommands.alignCenter);
                    break;

                case POSPrinterConst.PTR_BM_LEFT:
                    compressedBuffer.put(PrinterCommands.alignLeft);
                    break;

                default:
                    throw new IllegalArgumentException("Alignment is invalid or too big");
            }  //  switch ()

            byte[] scaled = encodeScaled(a_bitmap, outputWidthPixels, outputHeightPixels, a_thres, 0);

            RleEncoder.encode(scaled, outputWidthPixels, outputHeightPixels, compressedBuffer);

            return ByteArrays.copyRange(compressedBuffer.array(), 0, compressedBuffer.position());
        }

        byte[] rasterBytes = encodeScaled(a_bitmap, outputWidthPixels, outputHeightPixels, a_thres, 0);
        ByteBuffer buffer = ByteBuffer.allocate(
                PrinterCommands.alignLeft.length + PrinterCommands.bitImageCommand.length + 4 + rasterBytes.length);
        
        switch (a_align) {
            case POSPrinterConst.PTR_BM_RIGHT:
                buffer.put(PrinterCommands.alignRight);
                break;

            case POSPrinterConst.PTR_BM_CENTER:
                buffer.put(PrinterCommands.alignCenter);
                break;

            case POSPrinterConst.PTR_BM_LEFT:
                buffer.put(PrinterCommands.alignLeft);
                break;

            default:
                throw new IllegalArgumentException("Alignment is invalid or too big");
        }   //  switch ()

        int byWid = bytesPerRow(outputWidthPixels);

        // The size header is little-endian, width in bytes then height in rows: 48 bytes by 600
        // rows gives 48, 0, 88, 2.
        buffer.put(PrinterCommands.bitImageCommand);
        buffer.put((byte) (byWid % 256));
        buffer.put((byte) (byWid / 256));
        buffer.put((byte) (outputHeightPixels % 256));
        buffer.put((byte) (outputHeightPixels / 256));
        buffer.put(rasterBytes);
        
        return buffer.array();
    }  //  encodeWithHeader(Bitmap, int, int, int, boolean, int)
    
    /**
     * <p>Encode image from file.</p>
     */

    //  a_widthPixels - нужная ширина изображения; если отрицательная или больше a_maxWidth, берётся a_maxWidth
    //  a_maxWidth  - максимальная ширина изображения
    //  a_align - параметр выравнивания
    //  a_fileName - имя файла, который конвертируем (в любом формате, какой поддерживается android-устройством)
    
    public static byte[] encodeFile(String a_fileName, int a_widthPixels, int a_align, int a_maxWidth, boolean a_compress, int a_thres) {
        if (a_fileName == null || a_fileName.length() == 0) {
            throw new IllegalArgumentException("fileName was not found");
        }

        // RGB_565 asks the decoder for two bytes per pixel and keeps no transparency.
        final BitmapFactory.Options bmoptions = new BitmapFactory.Options();

        bmoptions.inPreferredConfig = Bitmap.Config.RGB_565;

        //  decode bitmap from file
        Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(a_fileName, bmoptions);

        // BitmapFactory.decodeFile yields null for a missing or undecodable file, which
        // encodeWithHeader rejects with IllegalArgumentException.
        return encodeWithHeader(sampledSrcBitmap, a_widthPixels, a_align, a_maxWidth, a_compress, a_thres);
    }  //  encodeFile(String, int, int, int, boolean, int)

    /**
     * Expands each 16-bit pixel, low byte first, into R, G, B and 255. The kept 5 or 6 bits move
     * to the top of each byte and a half step is added, so 0x0000 becomes 4, 2, 4 and 0xFFFF
     * becomes 252, 254, 252.
     */
    private static byte[] unpackRgb565(byte[] a_packedBytes, int a_packedSize, int a_width, int a_height) {
        byte[] unpackedBytes = new byte[a_width * a_height * 4];
        int byteIdx = 0;
        int r = 0;
        int g = 0;
        int b = 0;

        for (int i = 0; i < a_packedSize; i += 2) {
            final int packed = (a_packedBytes[i + 1] & 0xFF) << 8 |
                              a_packedBytes[i + 0] & 0xFF;

            r = (0xF800 & packed) >> 8;
            g = (0x07E0 & packed) >> 3;
            b = (0x001F & packed) << 3;
            unpackedBytes[byteIdx++] = (byte)(r + 4);
            unpackedBytes[byteIdx++] = (byte)(g + 2);
            unpackedBytes[byteIdx++] = (byte)(b + 4);
            unpackedBytes[byteIdx++] = (byte)0xFF;
        }

        return unpackedBytes;
    }

    /**
     * <p>Encode binary bitmap to ESC * bit image strips.</p>
     */

    private static byte[] toEscRaster(byte[] pixels, int a_widthPixels, int a_height, int a_threshold, int density) {
        // Bands are rounded up: 100 rows at density 24 gives 4 + 1 = 5.
        final int buffHeight = (a_height / density + ((a_height % density != 0) ? 1 : 0));
        final int densityBytes = density / 8;
        // Each band needs 5 header bytes, width*density/8 dot bytes and 3 feed bytes, e.g. 384 px
        // at density 24 is 1160 bytes per band.
        byte[] result = new byte[(5 + (a_widthPixels * densityBytes) + 3) * buffHeight];
        int idx = 0;
        byte[] densityBlock = new byte[density];

        for (int j = 0; j < a_height; j += density) {
            // Band header: ESC *, a mode byte of 0x21 for 24-dot or 0x01 for 8-dot columns, then
            // the width in dots, low byte first.
            result[idx++] = 0x1b;
            result[idx++] = 0x2a;

            switch (density) {
                case 24:
                    result[idx++] = 0x21;
                    break;

                case 8:
                    result[idx++] = 0x01;
                    break;

                default:
                    // nothing
            }  //  switch ()

            result[idx++] = (byte) (a_widthPixels % 256);
            result[idx++] = (byte) (a_widthPixels / 256);

            for (int x = 0; x < a_widthPixels; ++x) {
                for (int k = 0; k < density; ++k) {
                    int pointer = j + k;

                    // Rows below the image in the last band stay blank instead of reading past the
                    // buffer.
                    if (pointer < a_height) {
                        final int idxPix0 = (pointer * a_widthPixels + x) * 4;
                        final int idxPix1 = idxPix0 + 1;
                        final int idxPix2 = idxPix1 + 1;

                        densityBlock[k] = thresholdPixel(pixels[idxPix0], pixels[idxPix1], pixels[idxPix2], a_threshold);
                    } else {
                        densityBlock[k] = 0;
                    }
                }   //  for

                //  pack eight vertical dots into one byte, topmost dot in the most significant bit
                for (int k = 0; k < densityBytes; ++k) {
                    final int bitIdx = k * 8;
                    int packed = densityBlock[bitIdx + 0] == 1 ? 0x80 : 0x0;

                    if (densityBlock[bitIdx + 1] == 1) {
                        packed |= 0x40;
                    }
                    if (densityBlock[bitIdx + 2] == 1) {
                        packed |= 0x20;
                    }
                    if (densityBlock[bitIdx + 3] == 1) {
                        packed |= 0x10;
                    }
                    if (densityBlock[bitIdx + 4] == 1) {
                        packed |= 0x8;
                    }
                    if (densityBlock[bitIdx + 5] == 1) {
                        packed |= 0x4;
                    }
                    if (densityBlock[bitIdx + 6] == 1) {
                        packed |= 0x2;
                    }
                    if (densityBlock[bitIdx + 7] == 1) {
                        packed |= 0x1;
                    }

                    result[idx++] = (byte) packed;
                }   //  for
            }   //  for

            // ESC J with the band height follows each band so the next band starts directly below.
            result[idx++] = 0x1b;
            result[idx++] = 0x4a;

            switch (density) {
                case 24:
                    result[idx++] = 24;
                    break;

                case 8:
                    result[idx++] = 8;
                    break;

                default:
                    // nothing
            }   //  switch ()
        }   //  for

        return result;
    }   //  toEscRaster(byte[], int, int, int, int)
    
    /**
     * <p>Encode binary bitmap to GS v 0 raster format.</p>
     */

    private static byte[] toGsRaster(byte[] pixels, int a_widthPixels, int a_height, int a_threshold, boolean addHeader) {
        final int byWid = bytesPerRow(a_widthPixels);
        int offSet = 0;
        // Rows are padded to whole bytes; the optional 8-byte GS v 0 header is added only with
        // addHeader, and both calls here pass false.
        byte[] result = new byte[addHeader ? 8 + (byWid * a_height) : byWid * a_height];

        if (addHeader) {
            result[offSet + 0] = 0x1d;
            result[offSet + 1] = 0x76;
            result[offSet + 2] = 0x30;
            result[offSet + 3] = 0;
            result[offSet + 4] = (byte) (byWid % 256);
            result[offSet + 5] = (byte) (byWid / 256);
            result[offSet + 6] = (byte) (a_height % 256);
            result[offSet + 7] = (byte) (a_height / 256);
            offSet += 8;
        }

        for (int y = 0; y < a_height; ++y) {
            int bdx = 0;

            for (int x = 0; x < a_widthPixels; x++) {
                final int idxPix0 = (y * a_widthPixels + x) * 4;
                final int idxPix1 = idxPix0 + 1;
                final int idxPix2 = idxPix1 + 1;
                final int r = toUnsigned(pixels[idxPix0]);
                final int g = toUnsigned(pixels[idxPix1]);
                final int b = toUnsigned(pixels[idxPix2]);
                final int threshold = (a_threshold * 0xFF) / 100;

                // Sets bit 7-(x%8), so the leftmost pixel is the most significant bit, e.g. x = 10
                // sets 0x20 in the row's second byte; bits are ORed into the zero-filled array. A
                // pixel prints when any channel is strictly below the cutoff.
                result[offSet] = (byte) ((a_threshold == 0 || r < threshold || g < threshold ||
                        b < threshold ? 1 : 0) << (7 - (x % 8)) |
                    result[offSet] & 0xFF);

                if (bdx == 7) {
                    bdx = 0;
                    ++offSet;
                } else {
                    ++bdx;
                }
            }  //  for

            // A width that is not a multiple of 8 ends mid-byte; stepping past it keeps the next
            // row byte-aligned.
            if (bdx != 0) {
                ++offSet;
            }
        }  //  for

        return result;
    }  //  toGsRaster(byte[], int, int, int, boolean)

    /**
     * Floyd-Steinberg error diffusion in place on the first byte of each pixel: dither 1, 0 or
     * unknown gives 0 or 255, 2 gives four levels, 3 gives eight levels from 16 to 240. Error
     * spreads only right and down, so each neighbour is adjusted before it is itself quantized.
     */
    private static void ditherFloydSteinberg(byte[] a_rgb565Bytes, int width, int height, int dither) {
        final float weightRight = 7.0f / 0x10;
        final float weightLeftBottom = 3.0f / 0x10;
        final float weightBottom = 5.0f / 0x10;
        final float weightRightBottom = 1.0f / 0x10;
        int newPixel = 0;
        int quantError = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int idxPix0 = (y * width + x) * 4;
                final int idxPix1 = idxPix0 + 1;
                final int idxPix2 = idxPix1 + 1;
                int oldPixel = toUnsigned(a_rgb565Bytes[idxPix0]);

                switch (dither) {
                case 1:
                    newPixel = oldPixel >= 128 ? 255 : 0;
                    break;

                case 2:
                    // Integer division picks the band: 200/64 = 3, so 200 becomes 224 with error
                    // -24.
                    newPixel = 32 + (byte) (oldPixel / 64) * 64;
                    break;

                case 3:
                    newPixel = 16 + (byte) (oldPixel / 32) * 32;
                    break;

                case 0:
                default:
                    newPixel = oldPixel >= 128 ? 255 : 0;
                }   //  switch ()

                // A positive error brightens neighbours: in mode 1, gray 100 becomes 0 and the
                // right neighbour gains 100*7/16 = 43.75, rounded to 44, with every sum clamped to
                // 0..255.
                quantError = (oldPixel - newPixel);
                a_rgb565Bytes[idxPix0] = (byte) newPixel;
                int offset;

                //  right neighbour
                if (x + 1 < width) {
                    offset = (y * width + x + 1) * 4;

                    double nv = ((a_rgb565Bytes[offset] & 0xFF) + quantError * weightRight);

                    a_rgb565Bytes[offset] = (byte) (nv < 0 ? 0 : (nv <= 0xFF ? Math.round(nv) : 0xFF));
                }

                //  left bottom neighbour
                if (y + 1 < height && x - 1 >= 0) {
                    offset = ((y + 1) * width + x - 1) * 4;

                    double nv = ((a_rgb565Bytes[offset] & 0xFF) + quantError * weightLeftBottom);

                    a_rgb565Bytes[offset] = (byte) (nv >= 0 && nv <= 0xFF ? Math.round(nv) : (nv < 0 ? 0 : 0xFF));
                }

                //  bottom neighbour
                if (y + 1 < height) {
                    offset = ((y + 1) * width + x) * 4;

                    double nv = ((a_rgb565Bytes[offset] & 0xFF) + quantError * weightBottom);

                    a_rgb565Bytes[offset] = (byte) (nv >= 0 && nv <= 0xFF ? Math.round(nv) : (nv < 0 ? 0 : 0xFF));
                }

                //  right bottom neighbour
                if (y + 1 < height && x + 1 < width) {
                    offset = ((y + 1) * width + x + 1) * 4;

                    double nv = ((a_rgb565Bytes[offset] & 0xFF) + quantError * weightRightBottom);

                    a_rgb565Bytes[offset] = (byte) (nv >= 0 && nv <= 0xFF ? Math.round(nv) : (nv < 0 ? 0 : 0xFF));
                }

                // All three channels get the final level because both packers test R, G and B.
                a_rgb565Bytes[idxPix0] = (byte) newPixel;
                a_rgb565Bytes[idxPix1] = (byte) newPixel;
                a_rgb565Bytes[idxPix2] = (byte) newPixel;
            }   //  for
        }   //  for
    }   //  ditherFloydSteinberg(byte[], int, int, int)

    //  returns null when OpenCV cannot be loaded
    private static byte[] resizeWithOpenCv(Bitmap a_bitmap, int a_widthPixels, int a_heightPixels) {
        byte[] result = null;

        try {
            // If the OpenCV classes are absent, ClassNotFoundException reaches the catch below and
            // null sends encodeScaled to its fallback; initDebug returning false also leaves null.
            Class.forName("org.opencv.android.OpenCVLoader");

            if (OpenCVLoader.initDebug()) {
                        Mat image = new Mat();
                        Mat resizeimage = new Mat();
                        Mat grayimage = new Mat();

                        // Transparent areas are filled white first, as on the fallback path
                        Bitmap opaque = Bitmap.createBitmap(a_bitmap.getWidth(), a_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas opaqueCanvas = new Canvas(opaque);

                        opaqueCanvas.drawColor(Color.WHITE);
                        opaqueCanvas.drawBitmap(a_bitmap, 0.0f, 0.0f, null);
                        Utils.bitmapToMat(opaque, image);
                        opaque.recycle();
                        Imgproc.resize(image, resizeimage, new Size(a_widthPixels, a_heightPixels), 0, 0, Imgproc.INTER_AREA);
                        Imgproc.cvtColor(resizeimage, grayimage, Imgproc.COLOR_RGB2GRAY);

                        Bitmap grayBitmap = Bitmap.createBitmap(grayimage.cols(), grayimage.rows(), Bitmap.Config.ARGB_8888);

                        Utils.matToBitmap(grayimage, grayBitmap);
                        image.release();
                        resizeimage.release();
                        grayimage.release();

                        // The gray bitmap goes through RGB_565 and unpackRgb565 so the result
                        // matches the fallback's 4-byte layout.
                        Bitmap rgb565Bitmap = Bitmap.createBitmap(grayBitmap.getWidth(), grayBitmap.getHeight(), Bitmap.Config.RGB_565);
                        Paint paint = new Paint();

                        paint.setDither(false);

                        Paint paintWhiteBackground = new Paint();

                        paintWhiteBackground.setColor(Color.WHITE);

                        Canvas canvas = new Canvas();

                        canvas.setBitmap(rgb565Bitmap);
                        canvas.drawRect(0.0f, 0.0f, a_widthPixels, a_heightPixels, paintWhiteBackground);
                        canvas.drawBitmap(grayBitmap, 0.0f, 0.0f, paint);

                        if (grayBitmap.hashCode() != a_bitmap.hashCode()) {
                            grayBitmap.recycle();
                        }

                        final ByteBuffer buffer = ByteBuffer.allocate(a_widthPixels * a_heightPixels * 2);

                        rgb565Bitmap.copyPixelsToBuffer(buffer);

                        if (a_bitmap.hashCode() != rgb565Bitmap.hashCode()) {
                            rgb565Bitmap.recycle();
                        }

                        ((Buffer) buffer).position(0);

                        final byte[] array = buffer.array();
                        final int remaining = buffer.remaining();

                        result = unpackRgb565(array, remaining, a_widthPixels, a_heightPixels);

                        ((Buffer) buffer).clear();
        }  //  if ()
        } catch (UnsatisfiedLinkError e) {}
        catch (Exception e) {}

        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; any
        // failure above leaves result null.
        return result;
    }  //  resizeWithOpenCv(Bitmap, int, int)
}
