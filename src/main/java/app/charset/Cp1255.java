/*
 * Single-byte charset windows-1255, alias cp1255, with its 256-entry table taken from the JDK.
 */
package app.charset;

public class Cp1255 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1255");

    public Cp1255() {
        super("windows-1255", new String[]{"cp1255"});
        super.table = charTable;
    }
}
