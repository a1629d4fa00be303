/*
 * Checks BarcodeEncoder.encodeBarcode byte for byte: the set-up commands and GS k data for each
 * one-dimensional symbology, the GS ( k store-and-print sequences for two-dimensional codes, how
 * Code 128 data is split into code sets, and the IllegalArgumentException message for each bad
 * argument. Expected bytes are assembled by cat, oneD and store, so each case lists only the
 * values that change.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class BarcodeEncoderTest {

    private static final String BAD_DATA = "Not all characters in data are supported by symbology";
    private static final String BAD_SIZE = "Height or width is zero or too big";

    /**
     * A String becomes US-ASCII, a byte array is copied as is, and an Integer keeps only its low 8
     * bits, so 300 would be written as 44.
     */
    private static byte[] cat(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] b = p instanceof String ? ((String) p).getBytes(StandardCharsets.US_ASCII)
                    : p instanceof byte[] ? (byte[]) p : new byte[] {(byte) (int) (Integer) p};
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    // GS h, GS w, GS f, ESC a, GS H, then GS k m, length and data
    private static byte[] oneD(int h, int w, int font, int align, int hri, int m, Object... data) {
        // The GS k length byte is counted after the parts are joined, so {C followed by 12 and 34
        // counts as 4.
        byte[] d = cat(data);
        return cat(0x1D, 0x68, h, 0x1D, 0x77, w, 0x1D, 0x66, font, 0x1B, 0x61, align,
                0x1D, 0x48, hri, 0x1D, 0x6B, m, d.length, d);
    }

    // GS ( k pL pH cn 0x50 0x30 data, then the print function GS ( k 3 0 cn 0x51 0x30
    private static byte[] store(int cn, String data) {
        // pL is a single byte from cat, so this helper fits data up to 252 characters; the
        // 300-character case checks its header by hand.
        return cat(0x1D, 0x28, 0x6B, data.length() + 3, 0, cn, 0x50, 0x30, data,
                0x1D, 0x28, 0x6B, 3, 0, cn, 0x51, 0x30);
    }

    private static void assertRejected(String message, String data, int type, int h, int w, int align, int hri) {
        // The label lists every argument, so a failing row in a table can be told apart.
        IllegalArgumentException e = assertThrows(type + " " + data + " " + h + " " + w + " " + align + " " + hri,
                IllegalArgumentException.class, () -> BarcodeEncoder.encodeBarcode(data, type, h, w, align, hri));
        assertEquals(message, e.getMessage());
    }

    @Test
    public void eachSymbologyBuildsItsCommandWithData() {
        // Each row is symbology, data, the GS k m byte and the expected payload; 110 and 123 share
        // m 0x49 and differ only in their code-set prefix.
        Object[][] cases = {{101, "01234567890", 0x41, "01234567890"}, {102, "01234567890", 0x42, "01234567890"},
            {103, "1234567", 0x44, "1234567"}, {104, "123456789012", 0x43, "123456789012"}, {106, "1234", 0x46, "1234"},
            {107, "A12-B", 0x47, "A12-B"}, {108, "CODE 39", 0x45, "CODE 39"}, {109, "code93", 0x48, "code93"},
            {110, "Ab1", 0x49, "{AAb1"}, {123, "1234", 0x49, cat("{C", 12, 34)}};
        for (Object[] c : cases) {
            // Alignment -2 and position -13 give ESC a 1 and GS H 2, and width 2 keeps font 0.
            assertArrayEquals("symbology " + c[0], oneD(50, 2, 0, 1, 2, (Integer) c[2], c[3]),
                    BarcodeEncoder.encodeBarcode((String) c[1], (Integer) c[0], 50, 2, -2, -13));
        }
    }

    @Test
    public void twoDimensionalCodesStoreThenPrintTheirData() {
        // The size steps are optional: height 0 drops the 0x44 step and width 0 drops the 0x43
        // step, so 202 has neither and 203 and 204 have only the width step.
        assertArrayEquals(cat(0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x44, 3, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x43, 2,
                0x1B, 0x61, 1, store(0x30, "AB")), BarcodeEncoder.encodeBarcode("AB", 201, 3, 2, -2, -13));
        assertArrayEquals(cat(0x1B, 0x61, 2, store(0x32, "AB")),
                BarcodeEncoder.encodeBarcode("AB", 202, 0, 0, -3, -13));
        assertArrayEquals(cat(0x1D, 0x28, 0x6B, 3, 0, 0x33, 0x43, 3, 0x1B, 0x61, 0, store(0x33, "AB")),
                BarcodeEncoder.encodeBarcode("AB", 203, 0, 3, -1, -13));
        assertArrayEquals(cat(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1B, 0x61, 1, store(0x31, "AB")),
                BarcodeEncoder.encodeBarcode("AB", 204, 0, 4, -2, -13));
        // the store length is data length + 3, low byte first
        byte[] qr = BarcodeEncoder.encodeBarcode(new String(new char[300]).replace('\0', 'x'), 204, 0, 4, -2, -13);
        // 300 + 3 = 303 = 1 * 256 + 47, hence pL 47 and pH 1; the store starts at offset 11, after
        // the 8-byte width step and the 3-byte ESC a.
        assertArrayEquals(new byte[] {0x1D, 0x28, 0x6B, 47, 1, 0x31, 0x50, 0x30}, Arrays.copyOfRange(qr, 11, 19));
        // 205 returns null instead of throwing, unlike 105 below.
        assertNull(BarcodeEncoder.encodeBarcode("AB", 205, 0, 4, -2, -13));
    }

    @Test
    public void alignmentHriAndModuleWidthPickTheirBytes() {
        // -1/-2/-3 give left/centre/right, -11/-12/-13 give no/above/below HRI, width 1 uses HRI font B
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(oneD(1, 1, 1, i, i, 0x45, "A"),
                    BarcodeEncoder.encodeBarcode("A", 108, 1, 1, -1 - i, -11 - i));
        }
        // 255 and 6 are the largest height and width accepted; 256 and 7 are refused below.
        assertArrayEquals(oneD(255, 6, 0, 0, 0, 0x45, "A"), BarcodeEncoder.encodeBarcode("A", 108, 255, 6, -1, -11));
    }

    @Test
    public void code128DataIsSplitIntoCodeSets() {
        // 110 is always code set A; 123 packs digit pairs into set C, an odd first digit goes to set B
        // trailing spaces are data; a second set C part joins the first
        String[] in = {"1234", "12345", "AB12", "{B12{C3456", "AB  ", "{C12{C34"};
        int[] types = {110, 123, 123, 123, 110, 123};
        byte[][] out = {cat("{A1234"), cat("{B1{C", 23, 45), cat("{AAB12"), cat("{B12{C", 34, 56), cat("{AAB  "),
            cat("{C", 12, 34)};
        for (int i = 0; i < in.length; i++) {
            assertArrayEquals(in[i], oneD(50, 2, 0, 0, 0, 0x49, out[i]),
                    BarcodeEncoder.encodeBarcode(in[i], types[i], 50, 2, -1, -11));
        }
    }

    @Test
    public void badParametersThrowWithTheirMessage() {
        // Each call breaks one argument: height must lie in 1..255 and width in 1..6.
        assertRejected(BAD_SIZE, "123456789012", 104, 0, 2, -2, -13);
        assertRejected(BAD_SIZE, "123456789012", 104, 256, 2, -2, -13);
        assertRejected(BAD_SIZE, "123456789012", 104, 50, 0, -2, -13);
        assertRejected(BAD_SIZE, "123456789012", 104, 50, 7, -2, -13);
        // Alignment 5 is refused, and textPosition 0 lies outside the -11..-13 codes.
        assertRejected("Alignment is invalid or too big", "123456789012", 104, 50, 2, 5, -13);
        assertRejected("textPosition is invalid", "123456789012", 104, 50, 2, -2, 0);
        assertRejected("Symbology is not supported", "123456789012", 105, 50, 2, -2, -13);
        // null and empty data both give the data message.
        assertRejected(BAD_DATA, null, 104, 50, 2, -2, -13);
        assertRejected(BAD_DATA, "", 108, 50, 2, -2, -13);
    }

    @Test
    public void dataOutsideEachSymbologyThrows() {
        // Refused per symbology: 104 needs 12 digits, 101 takes 11 but not 10 or 13, 102 refuses a
        // leading 1, 106 refuses odd length, 108 refuses lowercase, and 110 refuses a lone A
        // though it accepted Ab1.
        Object[][] cases = {{104, "12345678901A"}, {104, "12345678901"}, {101, "0123456789"},
            {101, "0123456789012"}, {102, "11234567890"}, {102, "0123456789A"}, {103, "123456A"},
            {106, "123"}, {106, "12A4"}, {107, "E123"}, {107, "1A2B"}, {108, "abc"},
            {109, "\u00e9"}, {110, "A"}, {123, "A\u00e9"}};
        for (Object[] c : cases) {
            assertRejected(BAD_DATA, (String) c[1], (Integer) c[0], 50, 2, -2, -13);
        }
    }
}
