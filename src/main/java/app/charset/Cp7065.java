package app.charset;

// Nothing tells the script of code page 7065, so this table holds ASCII (0..127) only.
public class Cp7065 extends SingleByteCharset {

    /**
     * Bytes 128..255 decode to U+FFFD, so only the ASCII half maps.
     */
    private static final char[] charTable = JdkTables.decode("US-ASCII");

    public Cp7065() {
        super("cp7065", new String[0]);
        super.table = charTable;
    }
}
