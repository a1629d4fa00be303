package app.charset;

// Nothing tells the script of code page 3031, so this table holds ASCII (0..127) only.
public class Cp3031 extends SingleByteCharset {

    /**
     * Bytes 128..255 decode to U+FFFD, so only the ASCII half maps.
     */
    private static final char[] charTable = JdkTables.decode("US-ASCII");

    public Cp3031() {
        super("cp3031", new String[0]);
        super.table = charTable;
    }
}
