/*
 * Charset windows-1254, alias cp1254; each byte maps through a static table decoded by the JDK.
 */
package app.charset;

public class Cp1254 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1254");

    public Cp1254() {
        super("windows-1254", new String[]{"cp1254"});
        super.table = charTable;
    }
}
