/*
 * Drives the image builders of two printer handlers with a 60x30 picture holding a black square.
 * It covers compressed raster blocks, uncompressed GS v 0, ESC * column strips, option-driven mono
 * and grey output, alignment, argument checks, the threshold hold without OpenCV, and RleEncoder
 * itself. Each output is decoded back to dots by raster, unRle or an inline predicate and compared
 * with the scaled square by assertSquare. Only dots clear of the square's edges are checked, not
 * exact edge pixels.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bxl.services.posprinter.PosPrinterState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.IntFunction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.printer.Srp275IIIPrinter;
import app.printer.Srp350IIIPrinter;
import jpos.POSPrinter.BitmapOptions;

// Native graphics: the rasterizer needs real pixels from Canvas and copyPixelsToBuffer.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePrintingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared with printer, so turning extended features off changes only that handler; JUnit makes
     * a fresh instance for each test.
     */
    private final PosPrinterState state = new PosPrinterState();
    private final Srp350IIIPrinter printer = new Srp350IIIPrinter(state, "127.0.0.1", "9100");
    private final Srp275IIIPrinter bitmapPrinter = new Srp275IIIPrinter(new PosPrinterState(), "127.0.0.1", "9100");
    private final Bitmap picture = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
    private String file;

    // 60x30 white, a black 20x20 square at x 20..39, y 5..24
    @Before
    public void drawPicture() throws Exception {
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(20, 5, 40, 25, new Paint());
        // The same image is saved as a PNG, so file and Bitmap outputs can be compared.
        file = tmp.newFile("square.png").getPath();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void printsPictureFileAsCompressedRaster() {
        // Width 100 scales 60x30 to 100x50; -2 centres the image.
        byte[] out = printer.buildDitheredImageFile(file, 100, -2, 50, 0);

        assertArrayEquals(new byte[] {0x1B, 0x61, 1}, Arrays.copyOf(out, 3));
        // The blocks start after the 3-byte ESC a; 100 dots pad to 13 bytes a row.
        assertSquare(100, raster(unRle(out, 3, 100, 50), 0, 100));
    }

    @Test
    public void uncompressedRasterIsGsV0SizedToWidthOrLineWidth() {
        state.setExtendedFeatures(false);
        byte[] out = printer.buildDitheredImageFile(file, 100, -1, 50, 0);

        // GS v 0 mode 0, then 13 bytes of width and 50 rows of height, each low byte first.
        assertArrayEquals(new byte[] {0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, 13, 0, 50, 0}, Arrays.copyOf(out, 11));
        // 11 header bytes plus 13 bytes for each of 50 rows: 661.
        assertEquals(11 + 13 * 50, out.length);
        assertSquare(100, raster(out, 11, 100));
        assertArrayEquals(out, printer.buildDitheredBitmapCommand(picture, 100, -1, 50, 0));
        for (int width : new int[] {-1, 1000}) {
            byte[] wide = printer.buildDitheredBitmapCommand(picture, width, -1, 50, 0);
            // Widths -1 and 1000 both become 64 bytes (512 dots), and the height scales to 256,
            // written as 0, 1.
            assertArrayEquals(new byte[] {64, 0, 0, 1}, Arrays.copyOfRange(wide, 7, 11));
        }
    }

    @Test
    public void bitmapPrinterPrintsEscStarStrips() {
        byte[] out = bitmapPrinter.buildDitheredImageFile(file, 100, -3, 50, 0);

        // 50 rows need 7 strips of 8 dots; each is a 5-byte ESC * header, 100 columns and a 3-byte
        // ESC J, so 3 + 7 * 108 = 759.
        assertEquals(3 + 7 * (5 + 100 + 3), out.length);
        for (int at = 3; at < out.length; at += 108) {
            assertArrayEquals(new byte[] {0x1B, 0x2A, 1, 100, 0}, Arrays.copyOfRange(out, at, at + 5));
            assertArrayEquals(new byte[] {0x1B, 0x4A, 8}, Arrays.copyOfRange(out, at + 105, at + 108));
        }
        // Dot (x, y) lies in strip y / 8 at column x, with the top dot in bit 7.
        assertSquare(100, (x, y) -> (out[3 + y / 8 * 108 + 5 + x] >> (7 - y % 8) & 1) == 1);
        assertArrayEquals(out, bitmapPrinter.buildDitheredBitmapCommand(picture, 100, -3, 50, 0));
    }

    @Test
    public void optionsGiveMonochromeRasterOrGreyBytes() throws Exception {
        BitmapOptions options = new BitmapOptions();
        // Default options give the same 100x50 compressed raster as the dithered path.
        assertSquare(100, raster(unRle(printer.buildImageWithOptions(file, -1, 100, options), 3, 100, 50), 0, 100));
        // a name without an extension is read by its content
        String plain = tmp.newFile("square").getPath();
        Files.copy(Paths.get(file), Paths.get(plain), StandardCopyOption.REPLACE_EXISTING);
        assertArrayEquals(printer.buildImageWithOptions(file, -1, 100, options), printer.buildImageWithOptions(plain, -1, 100, options));
        options.inDitherMethod = 0;
        // Dither method 0 still shows the square; width 60 keeps the picture unscaled at 8 bytes a
        // row.
        assertSquare(60, raster(unRle(printer.buildImageWithOptions(file, -1, 60, options), 3, 60, 30), 0, 60));
        options.inBrightness = 255;
        // Full brightness clears every dot: 8 * 30 zero bytes.
        assertArrayEquals(new byte[8 * 30], unRle(printer.buildImageWithOptions(file, -1, 60, options), 3, 60, 30));

        options = new BitmapOptions();
        options.inGrayScale = true;
        byte[] grey = printer.buildImageWithOptions(file, -1, 100, options);
        // Greyscale writes one byte per pixel after ESC a: 3 + 100 * 50 bytes, with dark pixels
        // below 128.
        assertEquals(3 + 100 * 50, grey.length);
        assertSquare(100, (x, y) -> (grey[3 + y * 100 + x] & 0xFF) < 128);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyPathAlignsByEscAAndRejectsOtherAlignments() {
        PosPrinterState plain = new PosPrinterState();
        Srp350IIIPrinter plainPrinter = new Srp350IIIPrinter(plain, "127.0.0.1", "9100");
        plain.setExtendedFeatures(false);
        // Compressed, uncompressed, column-strip and options paths in turn.
        IntFunction<byte[]>[] paths = new IntFunction[] {
            a -> printer.buildDitheredBitmapCommand(picture, 60, a, 50, 0),
            a -> plainPrinter.buildDitheredBitmapCommand(picture, 60, a, 50, 0),
            a -> bitmapPrinter.buildDitheredBitmapCommand(picture, 60, a, 50, 0),
            a -> printer.buildImageWithOptions(file, a, 60, new BitmapOptions())};
        for (IntFunction<byte[]> path : paths) {
            for (int a = -1; a >= -3; a--) {
                // -1, -2 and -3 give ESC a 0, 1 and 2.
                assertArrayEquals(new byte[] {0x1B, 0x61, (byte) (-1 - a)}, Arrays.copyOf(path.apply(a), 3));
            }
            assertFails("Alignment is invalid or too big", () -> path.apply(7));
        }
    }

    @Test
    public void badInputsFailWithTheCodesMessage() throws Exception {
        // in a missing folder: decoding a missing file in Robolectric creates it
        String missing = new File(tmp.getRoot(), "no/square.png").getPath();
        // The two builders report a missing file with different messages.
        assertFails("fileName was not found", () -> printer.buildDitheredImageFile(missing, 100, -1, 50, 0));
        assertFails("Invalid file name.", () -> printer.buildImageWithOptions(missing, -1, 100, new BitmapOptions()));
        // An empty file with a .png name gives null rather than an exception.
        assertNull(printer.buildImageWithOptions(tmp.newFile("text.png").getPath(), -1, 100, new BitmapOptions()));

        // Each bad value is reset before the next one, except dither 9, which is still set when
        // resize mode 3 is tried, so the resize check runs first.
        BitmapOptions options = new BitmapOptions();
        options.inBrightness = 300;
        assertFails("Invalid brightness value.", () -> printer.buildImageWithOptions(file, -1, 100, options));
        options.inBrightness = 0;
        options.inContrast = 101;
        assertFails("Invalid contrast value.", () -> printer.buildImageWithOptions(file, -1, 100, options));
        options.inContrast = 0;
        options.inDitherMethod = 9;
        assertFails("Invalid dither method.", () -> printer.buildImageWithOptions(file, -1, 100, options));
        options.inResizeMode = 3;
        assertFails("Invalid resize mode.", () -> printer.buildImageWithOptions(file, -1, 100, options));
    }

    // Without OpenCV the threshold is held to 13..88 percent: 0 still prints black, 100 leaves white.
    @Test
    public void fallbackHoldsThresholdWithinRange() {
        // Confirms that OpenCV is not loaded, so the fallback runs.
        assertFalse(OpenCVLoader.initDebug());
        state.setExtendedFeatures(false);
        for (int threshold : new int[] {0, 100}) {
            // The output is uncompressed, so dots are read from offset 11.
            assertSquare(100, raster(printer.buildDitheredBitmapCommand(picture, 100, -1, threshold, 0), 11, 100));
        }
    }

    @Test
    public void rleWritesZeroAndFullRunsAsPairsAndSplitsTallRasters() {
        byte[] row = new byte[303];
        row[300] = 5;
        row[301] = -1;
        row[302] = -1;
        // The 300 zeros become 0,255 and 0,45, the 5 is a literal and the two 0xFF bytes become
        // -1, 2; the width field 0x0978 is 2424 = 303 * 8, and the row count is 1.
        assertArrayEquals(new byte[] {8, 67, 82, 0, 0, 0, 0, 0, 0x78, 0x09, 1, 0, 0, -1, 0, 45, 5, -1, 2, 8, 67, 82, -1, 0},
                RleEncoder.encode(row, 303 * 8, 1, null));

        byte[] tall = new byte[2 * 700];
        for (int i = 0; i < tall.length; i++) {
            // Row i / 2 is zero on every third row and varied otherwise, so both runs and literals
            // occur.
            tall[i] = (byte) (i / 2 % 3 == 0 ? 0 : i * 7);
        }
        byte[] out = RleEncoder.encode(tall, 16, 700, null);
        assertArrayEquals(tall, unRle(out, 0, 16, 700));
        // The first block holds at most 600 rows, so 700 rows take more than one block.
        assertTrue((out[10] & 0xFF | (out[11] & 0xFF) << 8) <= 600);
        // a raster that does not fit the buffer fails instead of coming back cut short
        assertThrows(BufferOverflowException.class, () -> RleEncoder.encode(tall, 16, 700, ByteBuffer.allocate(100)));
    }

    // dots 2 px inside the scaled square are set, dots 2 px outside it are not
    private static void assertSquare(int width, BiPredicate<Integer, Integer> dot) {
        // Scales the 60-wide picture's coordinates, e.g. 100 / 60 for a 100-dot print.
        double s = width / 60.0;
        // Only width / 2 rows, since the picture is twice as wide as it is tall.
        for (int y = 0; y < width / 2; y++) {
            for (int x = 0; x < width; x++) {
                boolean in = x >= 20 * s + 2 && x < 40 * s - 2 && y >= 5 * s + 2 && y < 25 * s - 2;
                // Dots within 2 px of an edge are skipped, leaving room for scaling and dithering.
                if (in || x < 20 * s - 2 || x >= 40 * s + 2 || y < 5 * s - 2 || y >= 25 * s + 2) {
                    assertEquals("dot " + x + "," + y, in, dot.test(x, y));
                }
            }
        }
    }

    // rows padded to whole bytes, leftmost dot in the high bit
    private static BiPredicate<Integer, Integer> raster(byte[] b, int offset, int width) {
        // Row stride is (width + 7) / 8 bytes, 13 for 100 dots.
        return (x, y) -> (b[offset + y * ((width + 7) / 8) + x / 8] >> (7 - x % 8) & 1) == 1;
    }

    // decodes the RLE blocks from offset to the end, checking each block's header and trailer
    private static byte[] unRle(byte[] b, int offset, int width, int height) {
        // Width rounded up to whole bytes in dots, 104 for 100; each header must carry it, low
        // byte first.
        int field = (width + 7) / 8 * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = offset; at < b.length; at += 5) {
            assertArrayEquals(new byte[] {8, 67, 82, 0, 0, 0, 0, 0, (byte) field, (byte) (field >> 8)},
                    Arrays.copyOfRange(b, at, at + 10));
            // The block's row count sits at bytes 10 and 11, and each row yields field / 8 bytes.
            int end = out.size() + field / 8 * (b[at + 10] & 0xFF | (b[at + 11] & 0xFF) << 8);
            for (at += 12; out.size() < end; at++) {
                // A 0 or 0xFF byte starts a run and the next byte is its count; any other byte is
                // one literal.
                boolean run = b[at] == 0 || b[at] == -1;
                for (int n = run ? b[++at] & 0xFF : 1; n > 0; n--) {
                    out.write(b[run ? at - 1 : at]);
                }
            }
            // The trailer follows the data; the loop's at += 5 then steps past it to the next
            // header.
            assertArrayEquals(new byte[] {8, 67, 82, -1, 0}, Arrays.copyOfRange(b, at, at + 5));
        }
        // The blocks together must cover exactly height rows.
        assertEquals(field / 8 * height, out.size());
        return out.toByteArray();
    }

    private static void assertFails(String message, ThrowingRunnable call) {
        // Only an IllegalArgumentException counts, and its message must match exactly.
        assertEquals(message, assertThrows(IllegalArgumentException.class, call).getMessage());
    }
}
