package app.codec;

import app.charset.Cp7065;

public final class SingleByteEncoder {

    // One byte a character from the Cp7065 table; a character it lacks becomes '?'.
    public static byte[] encode(String text) {
        // The Cp7065 table holds ASCII only, so any other character comes out as '?'.
        return text.getBytes(new Cp7065());
    }
}
