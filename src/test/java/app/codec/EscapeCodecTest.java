/*
 * Checks EscapeCodec.encodeText, which turns text with ESC| markup into printer commands plus text
 * in the chosen code page. The tests cover style, size, alignment, feed and cut sequences,
 * reversed markup on 7065, Arabic shaping on 864, unknown sequences kept as text, and the branches
 * for control bytes, charset names and force mode. CodePages lookup and two ByteArrays helpers are
 * also checked. setCodePage holds static state, so the test that changes it restores 0 in finally.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.charset.Cp3031;
import app.charset.Cp864;
import app.charset.Cp7065;
import app.util.bytes.ByteArrays;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import org.junit.Test;

public class EscapeCodecTest {

    /**
     * An unrecognised sequence comes out as these two bytes followed by its letters.
     */
    private static final String E = "\u001b|";
    // ESC|N: bold, underline, reverse off, size 0, left, double strike off, font A
    private static final byte[] NORMAL = cat(0x1B, 0x45, 0, 0x1B, 0x2D, 0, 0x1D, 0x42, 0,
            0x1D, 0x21, 0, 0x1B, 0x61, 0, 0x1B, 0x47, 0, 0x1B, 0x4D, 0);

    /**
     * A Character or an Integer is written as one byte, its low 8 bits.
     */
    private static byte[] cat(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) {
                out.write((byte[]) p, 0, ((byte[]) p).length);
            } else if (p instanceof Character) {
                out.write((Character) p);
            } else {
                out.write((Integer) p);
            }
        }
        return out.toByteArray();
    }

    private static byte[] encode(String text, int codePage) {
        // No charset name, no control bytes and force mode off, so the Charset from CodePages
        // decides the text bytes.
        return EscapeCodec.encodeText(text, CodePages.charsetForCodePage(codePage), null, null, false);
    }

    @Test
    public void receiptMarkupEncodesCommandsAroundCodePageText() {
        int[] pages = {437, 1252, 1251, 866};
        String[] letters = {"\u00e9", "\u00e9", "\u0416", "\u0416"};
        int[] codes = {0x82, 0xE9, 0xC6, 0x86};
        for (int i = 0; i < pages.length; i++) {
            // Only the letter's byte changes between pages: é is 0x82 in 437 and 0xE9 in 1252, and
            // Ж is 0xC6 in 1251 and 0x86 in 866.
            String text = E + "N" + E + "bC" + E + "4C" + E + "cA" + "A" + letters[i] + E + "2lF" + E + "fP";
            // 4C gives GS ! 0x11, and 2lF with fP gives three LFs before the GS V 1 cut.
            assertArrayEquals("code page " + pages[i], cat(NORMAL, 0x1B, 0x45, 1, 0x1D, 0x21, 0x11,
                    0x1B, 0x61, 1, 'A', codes[i], 0x0A, 0x0A, 0x0A, 0x1D, 0x56, 1), encode(text, pages[i]));
        }
    }

    @Test
    public void doubleBytePathEncodesTextPerSetCodePageAndReadsReversedMarkup() {
        // 2C and bC written body first, then ESC and pipe
        String text = E + "1C" + "2C" + E + E + "cA" + "bC" + E + "AB";
        byte[] commands = cat(0x1D, 0x21, 0, 0x1D, 0x21, 0x10, 0x1B, 0x61, 1, 0x1B, 0x45, 1);
        try {
            // Mode 0 writes each 7065 character as one byte; mode 1 writes a zero byte before it.
            EscapeCodec.setCodePage(0);
            assertArrayEquals(cat(commands, 'A', 'B'), encode(text, 7065));
            // text before, between and after the commands stays in place
            assertArrayEquals(cat('a', 0x1B, 0x45, 1, 'b', 0x1B, 0x61, 1, 'c', 0x1B, '|', 'z', 'Z', 'd'),
                    encode("a" + E + "bCb" + "cA" + E + "c" + E + "zZd", 7065));
            EscapeCodec.setCodePage(1);
            assertArrayEquals(cat(commands, 0, 'A', 0, 'B'), encode(text, 7065));
        } finally {
            // Restores the static mode so that a failure here leaves the other tests' output
            // unchanged.
            EscapeCodec.setCodePage(0);
        }
    }

    @Test
    public void styleSequencesMapToTheirCommands() {
        String text = E + "!bC" + E + "uC" + E + "!uC" + E + "rvC" + E + "!rvC" + E + "stC" + E + "!stC"
                + E + "rA" + E + "lA" + E + "aM" + E + "bM" + E + "cM" + E + "P" + E + "lF" + E + "0lF" + E + "3lF";
        // Underline on is ESC - 2. With 3lF giving three LFs as in the last test, lF gives one and
        // 0lF none, four in all.
        assertArrayEquals(cat(0x1B, 0x45, 0, 0x1B, 0x2D, 2, 0x1B, 0x2D, 0, 0x1D, 0x42, 1, 0x1D, 0x42, 0,
                0x1B, 0x47, 1, 0x1B, 0x47, 0, 0x1B, 0x61, 2, 0x1B, 0x61, 0, 0x1B, 0x4D, 0, 0x1B, 0x4D, 1,
                0x1B, 0x4D, 2, 0x1D, 0x56, 1, 0x0A, 0x0A, 0x0A, 0x0A), encode(text, 437));
    }

    @Test
    public void sizeSequencesCombineWidthAndHeightState() {
        // each step keeps the other part: 3C after 2C is double both ways, N and 1C reset
        String text = E + "1C" + E + "2C" + E + "3C" + E + "1C" + E + "3C" + E + "4C" + E + "N"
                + E + "8hC" + E + "8vC" + E + "1hC" + E + "9vC";
        // Width sits in the high nibble and height in the low one: 8hC gives 0x70, 8vC then 0x77,
        // 1hC leaves 0x07, and 9vC, past 8, gives 0x00.
        assertArrayEquals(cat(0x1D, 0x21, 0, 0x1D, 0x21, 0x10, 0x1D, 0x21, 0x11, 0x1D, 0x21, 0,
                0x1D, 0x21, 1, 0x1D, 0x21, 0x11, NORMAL, 0x1D, 0x21, 0x70, 0x1D, 0x21, 0x77,
                0x1D, 0x21, 7, 0x1D, 0x21, 0), encode(text, 437));
    }

    @Test
    public void unknownOrUnprintedMarkupStaysAsText() {
        // Markup after an unknown sequence still works: zZ and sL are copied out while bC still
        // becomes ESC E 1.
        assertArrayEquals(cat('a', 0x1B, '|', 'z', 'Z', 'b', 0x1B, 0x45, 1, 'c'),
                encode("a" + E + "zZb" + E + "bCc", 437));
        assertArrayEquals(cat('a', 0x1B, '|', 's', 'L', 'b', 0x1B, 0x45, 1, 'c'),
                encode("a" + E + "sLb" + E + "bCc", 437));
    }

    @Test
    public void outputBranchesHonourControlBytesCharsetNameAndForceMode() {
        String text = E + "bC" + "\u00e9" + E + "lF";
        // The control bytes lead the output, ahead of the first markup command.
        assertArrayEquals(cat(0x1B, 0x40, 0x1B, 0x45, 1, 0xE9, 0x0A), EscapeCodec.encodeText(
                text, CodePages.charsetForCodePage(1252), null, new byte[] {0x1B, 0x40}, false));
        // no Charset: text by name, an unknown name falls back to the default charset
        assertArrayEquals(cat(0x1B, 0x45, 1, 0, 0xE9, 0x0A, 0, 0xE9),
                EscapeCodec.encodeText(text + "\u00e9", null, "UTF-16BE", null, true));
        // The expected é bytes come from the default charset itself, so this holds whatever that
        // default is.
        assertArrayEquals(cat(0x1B, 0x45, 1, "\u00e9".getBytes(Charset.defaultCharset()), 0x0A),
                EscapeCodec.encodeText(text, null, "no-such-charset", null, true));
        // forceMode takes the plain path for the Arabic and double-byte code pages
        assertArrayEquals(cat(0x1B, 0x45, 1, 'a', 'b', 0x0A),
                EscapeCodec.encodeText(E + "bCab" + E + "lF", new Cp864(), null, null, true));
        // The trailing lF still becomes a LF, and a and b stay single bytes.
        assertArrayEquals(cat('a', 'b', 0x0A),
                EscapeCodec.encodeText("ab" + E + "lF", new Cp7065(), null, null, true));
    }

    @Test
    public void codePageLookupMapsAliasesAndFallsBackToDefault() {
        // 3032 is served by the Cp3031 class; 5601 maps to euc-kr, and an unknown page such as
        // 9999 maps to the default charset.
        assertTrue(CodePages.charsetForCodePage(3032) instanceof Cp3031);
        assertEquals(Charset.forName("euc-kr"), CodePages.charsetForCodePage(5601));
        assertEquals(Charset.defaultCharset(), CodePages.charsetForCodePage(9999));
    }

    @Test
    public void byteSearchStaysInRangeAndHexTakesSingleDigits() {
        byte[] arr = {1, 2, 0};
        // A miss returns the complement of the third argument: ~3 when the pattern outruns the
        // array, ~2 when bound 2 cuts off the match at 1 that the next call finds.
        assertEquals(~3, ByteArrays.indexOfBytes(arr, 0, 3, new byte[] {2, 0, 0}));
        assertEquals(~2, ByteArrays.indexOfBytes(arr, 0, 2, new byte[] {2, 0}));
        assertEquals(1, ByteArrays.indexOfBytes(arr, 0, 3, new byte[] {2, 0}));
        // A hex token may be a single digit, so "1 2 3" gives the bytes 1, 2 and 3.
        assertArrayEquals(new byte[] {1, 2, 3}, ByteArrays.hexToBytes("1 2 3"));
    }

    @Test
    public void arabicOn864IsShapedInPrintOrder() {
        // seen, lam, alef, meem: meem, lam-alef and seen in print order, then the reset
        assertArrayEquals(cat(NORMAL, 0xEF, 0x9E, 0xD3),
                encode("\u0633\u0644\u0627\u0645" + E + "N", 864));
        // Latin text with markup on 864 keeps its logical order.
        assertArrayEquals(cat('a', 0x1B, 0x45, 1, 'b', 0x1B, 0x61, 1, 'c'), encode("a" + E + "bCb" + E + "cAc", 864));
    }

    @Test
    public void commandBytesAndTrailingTextAreKept() {
        // 3hC then 5vC make the size byte '$'
        assertArrayEquals(cat(0x1D, 0x21, 0, 0x1D, 0x21, 0x20, 0x1D, 0x21, 0x24, 'x'),
                encode(E + "1C" + E + "3hC" + E + "5vC" + "x", 437));
        // Text after an unsupported sequence at the end is kept.
        assertArrayEquals(cat('a', 0x1B, 0x45, 1, 'b', 0x1B, '|', 's', 'L', 'c'),
                encode("a" + E + "bCb" + E + "sLc", 437));
        // reversed markup keeps its '!', its line count and the cut
        assertArrayEquals(cat(0x1B, 0x45, 0, 0x0A, 0x0A, 0x0A, 0x1D, 0x56, 1, 'A'),
                encode("!bC" + E + "3lF" + E + "P" + E + "A", 7065));
    }
}
