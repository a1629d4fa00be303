/*
 * Charset windows-1252, alias cp1252; all instances share one 256-character table from the JDK.
 */
package app.charset;

public class Cp1252 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1252");

    public Cp1252() {
        super("windows-1252", new String[]{"cp1252"});
        super.table = charTable;
    }
}
