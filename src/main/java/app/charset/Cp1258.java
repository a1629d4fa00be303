/*
 * Charset windows-1258, alias cp1258; all instances share the same static table, built by the JDK.
 */
package app.charset;

public class Cp1258 extends SingleByteCharset {

    private static final char[] charTable = JdkTables.decode("windows-1258");

    public Cp1258() {
        super("windows-1258", new String[]{"cp1258"});
        super.table = charTable;
    }
}
