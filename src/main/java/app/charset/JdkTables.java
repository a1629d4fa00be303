package app.charset;

import java.nio.charset.Charset;

final class JdkTables {

    // Decodes bytes 0..255 with a JDK charset; a byte it cannot map comes out as U+FFFD.
    static char[] decode(String charsetName) {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        // A single-byte charset gives one char per byte, so entry i is the character for byte i.
        return new String(bytes, Charset.forName(charsetName)).toCharArray();
    }
}
