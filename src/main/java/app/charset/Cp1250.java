/*
 * Single-byte charset windows-1250, alias cp1250, with its byte table decoded once from the JDK.
 */
package app.charset;

public class Cp1250 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1250");

    public Cp1250() {
        super("windows-1250", new String[]{"cp1250"});
        super.table = charTable;
    }
}
