/*
 * Single-byte charset windows-1257, alias cp1257, with its table decoded once from the JDK.
 */
package app.charset;

public class Cp1257 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1257");

    public Cp1257() {
        super("windows-1257", new String[]{"cp1257"});
        super.table = charTable;
    }
}
