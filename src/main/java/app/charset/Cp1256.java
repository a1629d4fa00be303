/*
 * Charset windows-1256, alias cp1256; its one shared byte table is decoded from the JDK at class
 * load.
 */
package app.charset;

public class Cp1256 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1256");

    public Cp1256() {
        super("windows-1256", new String[]{"cp1256"});
        super.table = charTable;
    }
}
