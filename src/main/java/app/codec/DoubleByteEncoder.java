package app.codec;

import java.nio.charset.StandardCharsets;

public final class DoubleByteEncoder {

    // Two bytes a character, high byte first.
    public static byte[] encode(String text) {
        // No byte order mark is written; a character past U+FFFF takes four bytes.
        return text.getBytes(StandardCharsets.UTF_16BE);
    }
}
